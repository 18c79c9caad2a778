/*
 * Models a video record read from server JSON: the JSON constructor takes the required id, then
 * updateWithJson fills the remote files, timestamps and the location and user ids. The linked user
 * profile, location, offers and categories are not stored on the instance. Their getters look them
 * up through the data controllers on every read, so they follow the stored ids and the
 * controllers' current data. toJson builds the upload body from the video file name and the chosen
 * Google place.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.extensions.getStringWithFallback
import com.melvonix.android.framework.extensions.optNullableString
import com.melvonix.android.framework.extensions.toUTCDate
import com.melvonix.android.vidi.data.controller.LocationDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VideoCategoryDataController
import com.melvonix.android.vidi.data.extension.getUserProfileByTouristlyId

import java.util.ArrayList
import java.util.Date

import org.json.JSONObject

data class Video(var id: Int = 0) {

    // region Nested Class

    data class GooglePlace(val id: String, val name: CharSequence)

    // endregion

    // region Constructor

    constructor(jsonObject: JSONObject) : this(id = jsonObject.getInt("id")) {
        /**
         * getInt above throws if "id" is missing or not numeric, so the optInt reread inside
         * updateWithJson gets the same value.
         */
        updateWithJson(jsonObject)
    }

    // endregion

    // region Property

    var video: RemoteFile? = null
    var thumbnail: RemoteFile? = null
    var createdAt: Date? = null
    var updatedAt: Date? = null
    var googlePlace: GooglePlace? = null

    var userId: Int? = null
    var userProfile: UserProfile? = null
        get() {
            return if (userId != null) {
                // Resolved again on each read from userId, so changing userId changes what this
                // returns.
                UserProfileDataController.getUserProfileByTouristlyId(userId!!)
            } else {
                null
            }
        }

    var locationId: Int? = null
    var location: Location? = null
        get() {
            return if (locationId != null) {
                LocationDataController.getLocationById(locationId!!)
            } else {
                null
            }
        }

    var offers: List<Offer>? = null
        get() {
            // Null whenever location is null, including when locationId does not resolve.
            return location?.offers
        }

    var categories : List<CategoryVidi?> = ArrayList()
        get() {
            // Both category lists are rebuilt from the controller on each read; categories keeps a
            // null for any link whose category cannot be resolved.
            return VideoCategoryDataController.getVideoCategories(this).map { it.categoryVidi }
        }
    var videoCategories : List<VideoCategory> = ArrayList()
        get() {
            return VideoCategoryDataController.getVideoCategories(this)
        }

    // endregion

    // region Method

    private fun updateWithJson(jsonObject: JSONObject) {
        id = jsonObject.optInt("id")

        // A nested "files_by_video" object wins over a plain "video" string, and with neither the
        // video becomes null. The thumbnail below follows the same order.
        val videoJSON = jsonObject.optJSONObject("files_by_video")
        if (videoJSON != null) {
            video = RemoteFile(jsonObject.getJSONObject("files_by_video"))
        } else {
            video = if (jsonObject.optNullableString("video") != null) {
                RemoteFile(jsonObject.getString("video"))
            } else {
                null
            }
        }

        val thumbnailJSON = jsonObject.optJSONObject("files_by_thumbnail")
        if (thumbnailJSON != null) {
            thumbnail = RemoteFile(jsonObject.getJSONObject("files_by_thumbnail"))
        } else {
            thumbnail = if (jsonObject.optNullableString("thumbnail") != null) {
                RemoteFile(jsonObject.getString("thumbnail"))
            } else {
                null
            }
        }

        createdAt = jsonObject.getStringWithFallback("created_at", "").toUTCDate(DATE_TIME_FORMAT)
        updatedAt = jsonObject.getStringWithFallback("updated_at", "").toUTCDate(DATE_TIME_FORMAT)

        // optInt gives 0 when the key is missing or not numeric, so both ids end up 0 rather than
        // null, and the getters then look up id 0.
        locationId = jsonObject.optInt("location_id")
        userId = jsonObject.optInt("user_id")
    }

    fun toJson(): JSONObject {
        val json = JSONObject()

        if (video != null) {
            // The file name is the text after the last slash, so "a/b/clip.mp4" gives "clip.mp4".
            // With no slash, lastIndexOf returns -1 and the whole URL is kept.
            val index = video!!.url!!.lastIndexOf("/") + 1
            val fileName = video!!.url!!.substring(index)
            json.put("file_name", fileName)
        }

        if (googlePlace != null) {
            val locationObject = JSONObject()
            locationObject.put("name", googlePlace!!.name)
            locationObject.put("place_id", googlePlace!!.id)

            json.put("location_attributes", locationObject)
        }

        // The result has the shape {"video": {...}}, and file_name or location_attributes is left
        // out when its source is null.
        return JSONObject().put("video", json)
    }

    // endregion

    // region Companion Object

    companion object {
        private var DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
    }

    // endregion

}
