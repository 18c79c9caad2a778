/*
 * Extension functions keep the app's map and search state in the Installation key-value store.
 * Each one reads or writes a single InstallationKeys entry through Installation.current(context),
 * not through the receiver. Structured values are stored as org.json objects or arrays and rebuilt
 * into VidiPlace, LatLng or Int lists when read. Zoom level and search radius are stored as
 * strings and parsed back to Double. Getters fall back to an empty list, null or a fixed default
 * when a key is unset, so no setter has to run first.
 */
package com.melvonix.android.vidi.data.extension

import android.content.Context
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.BuildConfig
import com.melvonix.android.vidi.data.model.VidiPlace
import com.google.android.gms.maps.model.LatLng
import org.json.JSONArray
import org.json.JSONObject

/**
 * An unset key gives an empty list, and each stored element is cast directly to Int, so a non-Int
 * entry throws ClassCastException.
 */
fun Installation.getFavouritedVideoIds(context: Context): ArrayList<Int> {
    val installation = Installation.current(context)
    val favouriteVideoIds = installation.get(InstallationKeys.FAVOURITE_VIDEO_IDS) as JSONArray?
        ?: JSONArray()

    return ArrayList<Int>().apply {
        for (i in 0 until favouriteVideoIds.length()) {
            add(favouriteVideoIds.get(i) as Int)
        }
    }
}

fun Installation.setRecentSearchedLocations(context: Context, placeRecentList: ArrayList<VidiPlace>) {
    val recentSearchedLocations = JSONArray()
    // This replaces the whole stored list rather than appending to it, keeps the order of
    // placeRecentList, and stores an empty array for an empty list.
    placeRecentList.map { it.toJson() }.forEach { recentSearchedLocations.put(it) }

    Installation.current(context).put(context, InstallationKeys.RECENT_SEARCHED_LOCATIONS, recentSearchedLocations)
}

fun Installation.getRecentSearchedLocations(context: Context): ArrayList<VidiPlace> {
    val installation = Installation.current(context)
    val recentSearchedArray =
        installation.get(InstallationKeys.RECENT_SEARCHED_LOCATIONS) as JSONArray? ?: JSONArray()

    return ArrayList<VidiPlace>().apply {
        for (i in 0 until recentSearchedArray.length()) {
            // getJSONObject and getString throw JSONException when an entry lacks id, name or
            // address, so every stored entry needs all three keys.
            val json = recentSearchedArray.getJSONObject(i)
            val id = json.getString("id")
            val name = json.getString("name")
            val address = json.getString("address")

            add(VidiPlace(id, name, address))
        }
    }
}

fun Installation.setSelectedLocation(context: Context, latLng: LatLng) {
    // getSelectedLocation reads these same latitude and longitude keys back.
    val selectedLocation = JSONObject().put("latitude", latLng.latitude).put("longitude", latLng.longitude)

    Installation.current(context).put(context, InstallationKeys.SELECTED_LOCATION, selectedLocation)
}

fun Installation.getSelectedLocation(context: Context): LatLng? {
    val installation = Installation.current(context)
    // An unset key yields null rather than a default coordinate.
    val selectedLocation = installation.get(InstallationKeys.SELECTED_LOCATION) as JSONObject?

    return selectedLocation?.let {
        LatLng(it.getDouble("latitude"), it.getDouble("longitude"))
    }
}

fun Installation.setSelectedZoomLevel(context: Context, zoomLevel: Number) {
    // The value is saved as text so any Number type fits; for example, zoom 15 is stored as "15"
    // and read back by getSelectedZoomLevel as 15.0.
    Installation.current(context).put(context, InstallationKeys.SELECTED_ZOOM_LEVEL, zoomLevel.toString())
}

fun Installation.getSelectedZoomLevel(context: Context): Double {
    val installation = Installation.current(context)
    val selectedZoomLevel = installation.get(InstallationKeys.SELECTED_ZOOM_LEVEL) as String?

    return selectedZoomLevel?.toDouble() ?: 12.0
}

fun Installation.setSelectedSearchRadius(context: Context, searchRadius: Double) {
    Installation.current(context).put(context, InstallationKeys.SELECTED_SEARCH_RADIUS, searchRadius.toString())
}

fun Installation.getSelectedSearchRadius(context: Context): Double {
    val installation = Installation.current(context)
    // This uses the same string round trip as the zoom level and defaults to 20000.0 when unset.
    val selectedSearchRadius = installation.get(InstallationKeys.SELECTED_SEARCH_RADIUS) as String?

    return selectedSearchRadius?.toDouble() ?: 20_000.0
}

fun Installation.setSelectedLocationName(context: Context, locationName: String) {
    Installation.current(context).put(context, InstallationKeys.SELECTED_LOCATION_NAME, locationName)
}

fun Installation.getSelectedLocationName(context: Context): String {
    val installation = Installation.current(context)
    return installation.get(InstallationKeys.SELECTED_LOCATION_NAME) as String? ?: ""
}

fun Installation.setShowDebugInfo(context: Context, showDebugInfo: Boolean) {
    Installation.current(context).put(context, InstallationKeys.SHOW_DEBUG_INFO, showDebugInfo)
}

fun Installation.getShowDebugInfo(context: Context): Boolean {
    // The purpose of this wrapper is to only show debug info when the build type is debug or staging.
    return if (BuildConfig.BUILD_TYPE == "debug" || BuildConfig.BUILD_TYPE == "staging") {
        val installation = Installation.current(context)
        installation.get(InstallationKeys.SHOW_DEBUG_INFO) as Boolean? ?: false
    }
    else {
        // In any other build type the stored flag is ignored, even after setShowDebugInfo(true).
        false
    }
}
