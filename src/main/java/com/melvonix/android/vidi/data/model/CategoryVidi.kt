/*
 * Represents a category that may have a parent and links to videos through VideoCategory records.
 * The parent, the link records and the videos are fetched from data controllers on every read.
 * toJson writes the id, the name and the parent id.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.extensions.getStringWithFallback
import com.melvonix.android.vidi.data.controller.CategoryVidiDataController
import com.melvonix.android.vidi.data.controller.VideoCategoryDataController
import java.util.Date
import org.json.JSONObject

data class CategoryVidi(
    var name: String,
    var id: Int
) {
    var parentCategoryId: Int? = null
    var parentCategory: CategoryVidi? = null
        get() {
            parentCategoryId?.let {
                return CategoryVidiDataController.getCategoryVidiById(it)
            }
            return null
        }
    var createdAt: Date? = null
    var updatedAt: Date? = null
    var videoCategories: List<VideoCategory> = ArrayList()
        get() {
            return VideoCategoryDataController.getVideoCategories(categoryVidi = this)
        }
    var videos: List<Video> = ArrayList()
        get() {
            // Link records whose video is null are skipped.
            return VideoCategoryDataController.getVideoCategories(categoryVidi = this).mapNotNull {
                it.video
            }
        }

    /**
     * getInt throws when "id" is absent or not numeric.
     */
    constructor(jsonObject: JSONObject): this(
        name = jsonObject.getStringWithFallback("name"),
        id = jsonObject.getInt("id")
    ) {
        updateWithJson(jsonObject)
    }

    private fun updateWithJson(jsonObject: JSONObject) {
        id = jsonObject.optInt("id")
        // optInt returns 0 for a missing key, so a category without a parent gets parentCategoryId
        // 0, and parentCategory asks the controller for id 0.
        parentCategoryId = jsonObject.optInt("parent_category_id")
    }

    fun toJson() : JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        jsonObject.put("name", name)
        parentCategoryId?.let {
            jsonObject.put("parent_category_id", it)
        }
        return jsonObject
    }

    companion object {
        private const val DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
        const val BOOKABLE_CATEGORY_ID = 108
    }
}
