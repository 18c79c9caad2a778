/*
 * Keeps a process-wide, in-memory cache of Video objects and the requests that fill it. loadVideos
 * turns its arguments into filter strings and passes them to loadVideoData, which adds fixed
 * related resources and calls the REST client. The response goes to processResponse, which hands
 * embedded locations, category vidis and video categories to their own controllers and merges the
 * parsed videos into the cache by id. getVideos and getVideoById read only that cache, so they
 * return nothing until a load or a successful update has run. Of createVideo and updateVideo, only
 * updateVideo writes to the cache.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context

import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.CategoryVidi
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.data.model.Offer
import com.melvonix.android.vidi.data.model.UserProfile
import com.melvonix.android.vidi.data.model.Video

import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

object VideoDataController {

    /**
     * Shared cache for the whole object. insert replaces this list instead of changing it in
     * place, so a list already returned by getVideos keeps its old contents.
     */
    private var videos = ArrayList<Video>()

    /**
     * Linear search of the cache only, with no network call; it returns null when no loaded video
     * has this id.
     */
    fun getVideoById(id: Int): Video? {
        return videos.firstOrNull { it.id == id }
    }

    /**
     * Each non-null argument narrows the result further, so the filters combine with AND. With no
     * arguments, the cached list itself is returned as a read-only List.
     */
    fun getVideos(
        userProfile: UserProfile? = null,
        location: Location? = null,
        offer: Offer? = null,
        category: CategoryVidi? = null,
        searchText: String? = null
    ): List<Video> {
        var items: List<Video> = videos
        if (userProfile != null) {
            items = items.filter { it.userProfile?.touristlyId == userProfile.touristlyId }
        }
        if (location != null) {
            items = items.filter { it.locationId == location.id }
        }
        if (offer != null) {
            // Videos whose offers are null fail the == true check and are always excluded once an
            // offer is given.
            items = items.filter { it.offers?.map { item -> item.id }?.contains(offer.id) == true }
        }
        if (category != null) {
            val videoIds = category.videoCategories
                .map { it.videoId }
            items = items.filter { videoIds.contains(it.id) }
        }
        if (searchText != null) {
            // The search text is matched against the decimal id, not the code the server filter
            // uses. For example, "12" matches ids 12, 112 and 120.
            items = items.filter { it.id.toString().contains(searchText, ignoreCase = true) }
        }
        return items
    }

    /**
     * After this, getVideos returns an empty list and getVideoById returns null until new data is
     * inserted.
     */
    fun resetController() {
        this.videos.clear()
    }

    internal fun insert(items: List<Video>) {
        // A set removes duplicate incoming ids. For a repeated id, only the first matching item in
        // items is kept.
        val incomingIds: Set<Int> = items.mapTo(HashSet()) { it.id }

        // Remove any current videos that match the incoming items.
        val remainingVideos = videos.filter {
            // Updated videos are removed here and added again after the rest, so they move to the
            // end. For example, cache [1, 2, 3] with incoming [2, 4] becomes 1, 3, then 2 and 4 in
            // set iteration order.
            !(incomingIds.contains(it.id))
        }

        // Add all videos that match an incoming item to a new array.
        val newVideos = incomingIds.mapNotNull { id ->
            items.firstOrNull { item ->
                item.id == id
            }
        }

        // Replace the videos array with the new array of updated and
        // newly-inserted videos.
        this.videos = ArrayList(remainingVideos + newVideos)
    }

    /**
     * Elements whose Video construction throws are logged and dropped, so the result can be
     * shorter than the array.
     */
    private fun process(responseObject: JSONArray): List<Video> {
        return (0 until responseObject.length()).map { responseObject.optJSONObject(it) }
            .mapNotNull {
                try {
                    Video(it)
                } catch (error: Exception) {
                    error.printStackTrace()
                    null
                }}
    }

    fun processResponse(responseObject: JSONArray): List<Video> {
        // Process and cache extra data objects in response
        //
        // Locations
        val locations = JSONArray()
        for (idx in 0 until responseObject.length()) {
            responseObject.optJSONObject(idx).optJSONObject("locations_by_location_id")?.let { location ->
                locations.put(location)
            }
        }
        // The location and category vidi controllers are fed before the videos are inserted, and
        // each is called only when at least one embedded object was found.
        if (locations.length() > 0) { LocationDataController.processResponse(locations) }

        // CategoryVidis
        val categoryVidis = JSONArray()
        for (idx in 0 until responseObject.length()) {
            responseObject.optJSONObject(idx).optJSONArray("category_vidis_by_video_categories")?.let { categories ->
                for (jdx in 0 until categories.length()) {
                    categoryVidis.put(categories.optJSONObject(jdx))
                }
            }
        }
        if (categoryVidis.length() > 0) { CategoryVidiDataController.processResponse(categoryVidis) }

        // Process and cache Video objects in response
        val processed = process(responseObject)
        // The cache is merged before video categories are passed on. The returned list is the
        // parsed videos, not the whole cache.
        insert(processed)

        // Process and cache extra Video data objects in response
        //
        // VideoCategories
        val videoCategories = JSONArray()
        for (idx in 0 until responseObject.length()) {
            responseObject.optJSONObject(idx).optJSONArray("video_categories_by_video_id")?.let { categories ->
                for (jdx in 0 until categories.length()) {
                    videoCategories.put(categories.optJSONObject(jdx))
                }
            }
        }
        if (videoCategories.length() > 0) { VideoCategoryDataController.processResponse(videoCategories) }

        return processed
    }

    internal fun loadVideoData(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.IGNORE_CACHE,
        related: List<String> = emptyList(),
        filters: List<String> = emptyList(),
        order: List<String> = emptyList(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<Video>
    ) {
        // Caller-supplied names come first and the six fixed relations are always appended, so a
        // name the caller also passes appears twice.
        val relatedResources = related + mutableListOf<String>().apply {
            // -------------------------------------------------------------------
            // Video Related Resources
            // -------------------------------------------------------------------
            // -> files_by_video
            add("files_by_video")
            // -> files_by_thumbnail
            add("files_by_thumbnail")
            // -> locations_by_location_id
            add("locations_by_location_id")
            // -> offers_by_offer_id
            add("offers_by_offer_id")
            // -> category_vidis_by_video_categories
            add("category_vidis_by_video_categories")
            // -> video_categories_by_video_id
            add("video_categories_by_video_id")
        }

        VidiRestClient.shared(context).loadResource(
            path = "videos",
            cachePolicy = cachePolicy,
            filters = filters,
            related = relatedResources,
            order = order,
            offset = offset,
            limit = limit,
            listener = object : VidiRestClient.LoadResourceArrayListener {
                override fun onComplete(resourceArray: JSONArray?, metadata: JSONObject?, fromCache: Boolean, error: VidiError?) {
                    // A null array, such as on an error, yields an empty list. The error is still
                    // forwarded below alongside whatever was parsed.
                    val processed = if (resourceArray != null) {
                        processResponse(resourceArray)
                    } else {
                        listOf()
                    }
                    // With no metadata the next offset is 0. The total falls back to the parsed
                    // count only when metadata is null; metadata without "count" gives 0.
                    val nextOffset = metadata?.optInt("next", 0) ?: 0
                    val totalCount = metadata?.optInt("count", 0) ?: processed.size
                    listener.onComplete(processed, nextOffset, totalCount, error = error)
                }
            }
        )
    }

    fun loadVideos(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.IGNORE_CACHE,
        id: Int? = null,
        location: Location? = null,
        distance: Float? = null,
        offer: Offer? = null,
        category: CategoryVidi? = null,
        searchText: String? = null,
        order: List<String> = emptyList(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<Video>
    ) {
        val filters = mutableListOf<String>().apply {
            if (location != null) {
                val latitude = location.latitude
                val longitude = location.longitude
                // Coordinates are sent as "latitude,longitude" using Kotlin's default string form
                // of each number.
                this.add("filter[coordinates]=$latitude,$longitude")
            }
            if (distance != null) {
                val format = "%.2f"
                // This keeps two decimals with a dot in every locale, e.g. 1.5 becomes "1.50".
                val value = String.format(Locale.US, format, distance)
                this.add("filter[distance]=$value")
            }
            if (id != null) {
                // The id is quoted like a string literal, for example "(id='5')".
                this.add("(id='$id')")
            }
            if (offer != null) {
                this.add("(offer_id='${offer.id}')")
            }
            if (category != null) {
                // joinToString uses ", " by default, so video ids 3 and 7 give "(id in (3, 7))". A
                // category with no video categories gives "(id in ())".
                val videoIds = category.videoCategories
                    .map { it.videoId }
                    .joinToString()
                this.add("(id in ($videoIds))")
            }
            if (searchText != null) {
                // Escape single quotes so the search text stays inside the quoted literal
                val escapedText = searchText.replace("'", "''")
                this.add("(code like '%$escapedText%')")
            }
        }
        // No extra related resources are passed, so only the six fixed ones are requested.
        loadVideoData(
            context, cachePolicy,
            filters = filters,
            order = order,
            offset = offset, limit = limit,
            listener = listener
        )
    }

    /**
     * Posts the video's JSON to the "videos" path, while updateVideo sends to "data/videos".
     */
    fun createVideo(context: Context, video: Video, listener: VidiRestClient.SimpleRequestListener) {
        VidiRestClient.shared(context).createResource(
            path = "videos",
            entityJson = video.toJson(),
            listener = object : VidiRestClient.SimpleRequestListener {
                override fun onComplete(error: VidiError?) {
                    // A failed create reaches the listener with its error; otherwise the listener
                    // receives the outcome of reloading the current session. The created video is
                    // not added to the cache.
                    if (error != null) listener.onComplete(error)
                    else VidiAccountController.loadCurrentSession(listener)
                }
            }
        )
    }

    /**
     * On success, the cache stores the video object that was sent, not a copy from the server. It
     * replaces any cached video with the same id and moves it to the end of the list.
     */
    fun updateVideo(context: Context, video: Video, listener: VidiRestClient.SimpleRequestListener) {
        VidiRestClient.shared(context).updateResource(
            path = "data/videos",
            entityJson = video.toJson(),
            listener = object : VidiRestClient.SimpleRequestListener {
                override fun onComplete(error: VidiError?) {
                    if (error == null) {
                        insert(arrayListOf(video))
                    }
                    // The caller is notified whether or not the request failed, and only after the
                    // cache has been updated.
                    listener.onComplete(error)
                }
            }
        )
    }
}
