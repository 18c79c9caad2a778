/*
 * Keeps an in-memory list of video category records and fills it from the "data/video_categories"
 * endpoint of the shared Vidi REST client. loadVideoCategories turns its arguments into filter
 * strings and passes them to loadVideoCategoryData, which also requests the related video and
 * category vidi records. Each response goes through processResponse, which hands those nested
 * records to VideoDataController and CategoryVidiDataController, parses the rows and merges them
 * into the list by uuid. getVideoCategoryById and getVideoCategories read that list, and
 * resetController empties it.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context
import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.CategoryVidi
import com.melvonix.android.vidi.data.model.Video
import com.melvonix.android.vidi.data.model.VideoCategory
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

object VideoCategoryDataController {

    /** All the video categories */
    private var videoCategories = ArrayList<VideoCategory>()

    // ----- Utility -----

    fun getVideoCategoryById(uuid: UUID): VideoCategory? {
        // Linear scan that returns the first entry with a matching uuid, or null when there is
        // none.
        return videoCategories.firstOrNull { it.uuid == uuid }
    }

    fun getVideoCategories(
        video: Video? = null,
        categoryVidi: CategoryVidi? = null,
        searchText: String? = null,
    ): List<VideoCategory> {
        // Each non-null argument narrows the list; with no arguments the whole cached list is
        // returned.
        var filteredVideoCategories: List<VideoCategory> = videoCategories

        if (video != null) {
            filteredVideoCategories = filteredVideoCategories.filter { it.videoId == video.id }
        }

        if (categoryVidi != null) {
            filteredVideoCategories = filteredVideoCategories.filter { it.categoryVidiId == categoryVidi.id }
        }

        return filteredVideoCategories
    }

    // ----- Internal -----

    private fun insert(videoCategories: List<VideoCategory>) {
        // Merges by uuid: any cached entry whose uuid arrives again is dropped, and the incoming
        // entry is appended. Cached [A, B] plus incoming [B', C] gives A followed by B' and C.
        // Within one batch a repeated uuid keeps its first occurrence, and the appended part
        // follows HashSet iteration order, not input order.
        val incomingIds = videoCategories.mapTo(HashSet()) { it.uuid }

        val otherVideoCategories = this.videoCategories.filter { it.uuid !in incomingIds }
        val incomingInsertions = incomingIds.mapNotNull { id -> videoCategories.firstOrNull { it.uuid == id } }

        val result = ArrayList<VideoCategory>(otherVideoCategories)
        result.addAll(incomingInsertions)
        this.videoCategories = result
    }

    /**
     * Entries whose VideoCategory constructor throws are logged and skipped, so one bad row does
     * not fail the batch.
     */
    private fun process(response: JSONArray): List<VideoCategory> {
        return (0 until response.length()).map { response.optJSONObject(it) }
            .mapNotNull { obj ->
                try {
                    VideoCategory(obj)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
    }

    // ----- Network -----

    fun processResponse(responseObject: JSONArray): List<VideoCategory> {
        // Process videos
        val videosJSONArray = JSONArray()
        // Collects the embedded video object of each row; rows without one add nothing.
        for (i in 0 until responseObject.length()) {
            val videoObject = responseObject.optJSONObject(i)
                .optJSONObject("videos_by_video_id")
            if (videoObject != null) videosJSONArray.put(videoObject)
        }

        // Nested videos and category vidis go to their own controllers before the video categories
        // are stored. Those caches are therefore already updated when this method returns its
        // result to the load listener.
        if (videosJSONArray.length() > 0) {
            VideoDataController.processResponse(videosJSONArray)
        }

        // Process category vidis
        val categoryVidisJSONArray = JSONArray()
        for (i in 0 until responseObject.length()) {
            val categoryVidiObject = responseObject.optJSONObject(i)
                .optJSONObject("category_vidis_by_category_vidi_id")
            if (categoryVidiObject != null) categoryVidisJSONArray.put(categoryVidiObject)
        }

        if (categoryVidisJSONArray.length() > 0) {
            CategoryVidiDataController.processResponse(categoryVidisJSONArray)
        }

        // Process Video Categories
        val videoCategories = process(responseObject)
        insert(videoCategories)

        return videoCategories
    }

    private fun loadVideoCategoryData(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        relatedResources: List<String> = ArrayList(),
        filters: List<String> = ArrayList(),
        ordering: List<String> = ArrayList(),
        skipOffset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<VideoCategory>
    ) {
        // These two names are the keys processResponse reads nested objects from.
        val relatedList = ArrayList<String>(relatedResources)
        relatedList.addAll(
            listOf(
                "videos_by_video_id",
                "category_vidis_by_category_vidi_id"
            )
        )

        val filterList = ArrayList(filters)
        filterList.addAll(ArrayList())

        val orderList = ArrayList(ordering)
        orderList.addAll(ArrayList())

        VidiRestClient.shared(context).loadResource(
            path = "data/video_categories",
            cachePolicy = cachePolicy,
            filters = filterList,
            related = relatedList,
            order = orderList,
            offset = skipOffset,
            limit = limit,
            listener = object : VidiRestClient.LoadResourceArrayListener {
                override fun onComplete(
                    resourceArray: JSONArray?,
                    metadata: JSONObject?,
                    fromCache: Boolean,
                    error: VidiError?
                ) {
                    // A null array yields an empty list. With no metadata, the next offset is 0
                    // and the count falls back to the number of parsed rows. Metadata that lacks
                    // those keys gives 0 for both.
                    val newVideoCategories = resourceArray?.let { processResponse(it) } ?: ArrayList()
                    val nextOffset = metadata?.optInt("next", 0) ?: 0
                    val count = metadata?.optInt("count", 0) ?: newVideoCategories.size
                    listener.onComplete(newVideoCategories, nextOffset, count, error = error)
                }
            }
        )
    }

    fun loadVideoCategories(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        id: Int? = null,
        video: Video? = null,
        categoryVidi: CategoryVidi? = null,
        searchText: String? = null,
        order: List<String> = ArrayList(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<VideoCategory>
    ) {
        val filters = ArrayList<String>()

        if (id != null) {
            // Each filter is a parenthesised clause, so id 5 becomes (id='5').
            filters.add("(id='$id')")
        }

        if (video != null) {
            filters.add("(video_id='${video.id}')")
        }

        if (categoryVidi != null) {
            filters.add("(category_vidi_id='${categoryVidi.id}')")
        }

        // Doubling single quotes turns o'k into (code like '%o''k%').
        if (searchText != null) {
            // Escape quotes so the text stays inside the filter literal
            filters.add("(code like '%${searchText.replace("'", "''")}%')")
        }

        loadVideoCategoryData(
            context = context,
            cachePolicy = cachePolicy,
            filters = filters,
            ordering = order,
            skipOffset = offset,
            limit = limit,
            listener = listener
        )
    }

    // ----- Internal Utility -----

    fun resetController() {
        // Clears the shared list in place, so later lookups find nothing until new data is
        // inserted.
        this.videoCategories.clear()
    }
}
