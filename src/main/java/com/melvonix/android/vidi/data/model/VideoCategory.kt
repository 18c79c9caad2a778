/*
 * Links one video id to one category id. Each instance is keyed by a UUID generated locally, not
 * read from JSON. The video and categoryVidi getters resolve those ids through their controllers
 * on each read.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.vidi.data.controller.CategoryVidiDataController
import com.melvonix.android.vidi.data.controller.VideoDataController

import java.util.UUID

import org.json.JSONObject

/**
 * The data class compares only the random uuid, so two instances parsed from the same JSON are
 * unequal.
 */
data class VideoCategory(val uuid: UUID = UUID.randomUUID()) {

    // region Constructor

    constructor(jsonObject: JSONObject) : this() {
        updateWithJson(jsonObject)
    }

    // endregion

    // region Property

    var videoId: Int? = null
    var video: Video? = null
        get() {
            return if (videoId != null) {
                VideoDataController.getVideoById(videoId!!)
            } else {
                null
            }
        }

    var categoryVidiId: Int? = null
    var categoryVidi: CategoryVidi? = null
        get() {
            return if (categoryVidiId != null) {
                CategoryVidiDataController.getCategoryVidiById(categoryVidiId!!)
            } else {
                null
            }
        }

    // endregion

    // region Method

    private fun updateWithJson(jsonObject: JSONObject) {
        // optInt stores 0 for a missing or non-numeric key, so neither id stays null after
        // parsing.
        videoId = jsonObject.optInt("video_id")
        categoryVidiId = jsonObject.optInt("category_vidi_id")
    }

    // endregion

    // region Companion Object

    companion object {
        private const val DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    }

    // endregion
}
