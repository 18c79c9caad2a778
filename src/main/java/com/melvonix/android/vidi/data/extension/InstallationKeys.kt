/*
 * String keys name the values kept in the Installation store: favourites, map and search state,
 * recent searches, coach marks and the debug flag. Each key must stay unique and unchanged, or
 * data saved under the old name is no longer found.
 */
package com.melvonix.android.vidi.data.extension

object InstallationKeys {
    const val FAVOURITE_VIDEO_IDS = "favouriteVideoIds"
    const val SELECTED_SEARCH_RADIUS = "selectedSearchRadius"
    const val SELECTED_LOCATION_NAME = "selectedLocationName"
    const val SELECTED_LOCATION = "selectedLocation"
    const val RECENT_SEARCHED_LOCATIONS = "recentSearchedLocations"
    const val SELECTED_ZOOM_LEVEL = "selectedZoomLevel"

    const val COACH_MARK_MONTAGE = "coachMarkMontage"
    const val COACH_MARK_BOOKABLE = "coachMarkBookable"
    const val COACH_MARK_SEARCH_LOCATION = "coachMarkSearchLocation"

    // Debug keys.
    const val SHOW_DEBUG_INFO = "showDebugInfo"
}
