/*
 * Keeps an in-memory cache of CategoryVidi objects, fills it from the REST resource "tags" and
 * answers lookups and filtered queries from that cache. loadCategoryVidis turns its arguments into
 * filter strings, and loadCategoryVidiData adds three embedded relations and sends the request.
 * Its callback passes the returned array to processResponse, which hands embedded videos and video
 * categories to their own controllers, runs embedded parent categories back through itself, and
 * merges the top-level items into the cache through insert. The getters read only the cache, so
 * they see nothing until a load has completed or processResponse has been called.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context
import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.CategoryVidi
import com.melvonix.android.vidi.data.model.Video
import org.json.JSONArray
import org.json.JSONObject

object CategoryVidiDataController {
    /**
     * Replaced by a new list on every insert, but cleared in place by resetController.
     */
    private var categoryVidis: ArrayList<CategoryVidi> = ArrayList()

    fun getCategoryVidiById(id: Int): CategoryVidi? {
        return categoryVidis.firstOrNull { id == it.id }
    }

    /**
     * Each non-null argument narrows the result further, so the filters combine as AND; with all
     * three null the cache list itself is returned. Example: a video whose categories point to ids
     * 3 and 7, with a parentCategory of id 1, keeps only cached categories 3 or 7 whose
     * parentCategoryId is 1.
     */
    fun getCategoryVidis(video: Video? = null, parentCategory: CategoryVidi? = null, searchText: String? = null): List<CategoryVidi> {
        //Local query first, then return
        var filteredCategoryVidis: List<CategoryVidi> = categoryVidis
        //Apply filter of video
        filteredCategoryVidis = if (video != null) {
            //Filter by video instance
            val categoryVidiIds = video.videoCategories.map { videoCategory -> videoCategory.categoryVidiId }
            categoryVidis.filter { categoryVidi -> categoryVidiIds.contains(categoryVidi.id) }

        } else {
            //Does not filter by video
            filteredCategoryVidis
        }
        //Apply filter of parentVidi
        filteredCategoryVidis = if (parentCategory != null) {
            //Filter by parent category
            filteredCategoryVidis.filter { categoryVidi -> categoryVidi.parentCategoryId == parentCategory.id }

        } else {
            //Does not filter by parent category
            filteredCategoryVidis
        }
        //Apply filter of search text
        filteredCategoryVidis = if (searchText != null) {
            //Filter by name, ignoring case
            filteredCategoryVidis.filter { categoryVidi -> categoryVidi.name.toString().contains(searchText, true) }

        } else {
            //Does not filter by search text
            filteredCategoryVidis
        }

        return filteredCategoryVidis
    }

    /**
     * Cached items whose id appears among the incoming ids are dropped, then one item per distinct
     * incoming id is appended, taken as the first incoming item with that id. Example: cache ids
     * 1,2,3 and incoming ids 2,4,2 give 1,3 followed by the first incoming 2 and the 4; the second
     * incoming 2 is discarded.
     */
    private fun insert(incomingItems: List<CategoryVidi>) {
        //Replace cached objects that share an id with the new objects
        val ids = incomingItems.map { x -> x.id }.toHashSet()

        var cachedItems = categoryVidis.filter { !ids.contains(it.id) }
        // The ids come from a hash set, so the appended items follow the set's iteration order
        // rather than the incoming order.
        var newItems = ids.map { id -> incomingItems.firstOrNull { it.id == id } }.filterNotNull()

        categoryVidis = ArrayList(cachedItems + newItems)
    }

    private fun process(jsonArray: JSONArray): List<CategoryVidi> {
        var items = ArrayList<CategoryVidi>()
        var jsonItems = ArrayList<JSONObject>()
        for (i in 0 until jsonArray.length()) {
            jsonItems.add(jsonArray.optJSONObject(i))
        }
        for (item in jsonItems) {
            // A model whose constructor throws is logged and skipped, so the result can be shorter
            // than the array.
            var model = try {
                CategoryVidi(jsonObject = item)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            model?.run {
                items.add(this)
            }
        }
        return items
    }

    /**
     * Order: embedded videos, then embedded parent categories, then this array's own items, then
     * embedded video categories. Parents are inserted before the top-level items, so a category
     * that arrives both ways ends up cached in its top-level form. Only the top-level items are
     * returned.
     */
    fun processResponse(responseObject: JSONArray): List<CategoryVidi> {
        //Videos by video categories
        val videosByVideoCategory = JSONArray()
        for (i in 0 until responseObject.length()) {
            responseObject.optJSONObject(i).optJSONArray("videos_by_video_categories")?.run {
                for (j in 0 until this.length()) {
                    videosByVideoCategory.put(this.optJSONObject(j))
                }
            }
        }
        if (videosByVideoCategory.length() > 0) {
            VideoDataController.processResponse(videosByVideoCategory)
        }
        //Parent category
        val parentCategories = JSONArray()
        for (i in 0 until responseObject.length()) {
            responseObject.optJSONObject(i).optJSONObject("category_vidis_by_parent_category_id")?.run {
                parentCategories.put(this)
            }
        }
        if (parentCategories.length() > 0) {
            // Recursive: parents are processed in full, including parents nested inside them, and
            // the recursion stops at the first level with no category_vidis_by_parent_category_id
            // object.
            CategoryVidiDataController.processResponse(parentCategories)
        }
        //Category vidis
        val categoryVidis = CategoryVidiDataController.process(responseObject)
        CategoryVidiDataController.insert(categoryVidis)
        //Video categories
        val videoCategories = JSONArray()
        for (i in 0 until responseObject.length()) {
            responseObject.optJSONObject(i).optJSONArray("video_categories_by_category_vidi_id")?.run {
                for (j in 0 until this.length()) {
                    videoCategories.put(this.optJSONObject(j))
                }
            }
        }
        if (videoCategories.length() > 0) {
            VideoCategoryDataController.processResponse(videoCategories)
        }
        return categoryVidis
    }

    private fun loadCategoryVidiData(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.IGNORE_CACHE,
        related: List<String> = arrayListOf(),
        filters: List<String> = arrayListOf(),
        order: List<String> = arrayListOf(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<CategoryVidi>
    ) {
        //Relations
        var relations = ArrayList(related)
        // These three relations are always appended after the caller's related names, since
        // processResponse reads exactly these keys from each item.
        relations.addAll(
            arrayListOf(
                "video_categories_by_category_vidi_id",
                "videos_by_video_categories",
                "category_vidis_by_parent_category_id"
            )
        )
        //Filters
        val filterParameters = filters + ArrayList<String>()
        //Order
        val orderParameters = order + ArrayList<String>()
        //Request
        VidiRestClient.shared(context).loadResource(
            "tags",
            cachePolicy,
            filterParameters,
            relations,
            orderParameters,
            offset,
            limit,
            listener = object : VidiRestClient.LoadResourceArrayListener {
                override fun onComplete(resourceArray: JSONArray?, metadata: JSONObject?, fromCache: Boolean, error: VidiError?) {
                    // A null array yields an empty list, while any error is still passed on to the
                    // listener.
                    val categoryVidis: List<CategoryVidi> = resourceArray?.run {
                        this@CategoryVidiDataController.processResponse(this)
                    } ?: ArrayList()
                    val nextOffset: Int = metadata?.optInt("next", 0) ?: 0
                    // Without metadata the count falls back to the number of parsed items;
                    // metadata lacking "count" gives 0. Example: no metadata and 5 parsed items
                    // give nextOffset 0 and count 5.
                    val count: Int = metadata?.optInt("count", 0) ?: categoryVidis.count()
                    listener.onComplete(categoryVidis, nextOffset, count, error = error)
                }
            }
        )

    }

    fun loadCategoryVidis(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.IGNORE_CACHE,
        id: Int? = null,
        video: Video? = null,
        parentCategory: CategoryVidi? = null,
        searchText: String? = null,
        order: List<String> = arrayListOf(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<CategoryVidi>
    ) {
        //Filters
        var filterParameters: ArrayList<String> = ArrayList()
        //Filter by id
        if (id != null) {
            // Example: id 5 gives (id='5').
            filterParameters.add("(id='${id}')")
        }
        //Filter by video categories
        if (video != null) {
            val categoryVidiIds = video.videoCategories.map { videoCategory -> videoCategory.categoryVidiId }
            // joinToString separates with ", ", so category ids 3 and 7 give (id in (3, 7)).
            filterParameters.add("(id in (${categoryVidiIds.joinToString()}))")
        }
        //Filter by parent category
        parentCategory?.let {
            filterParameters.add("(parent_category_id='${parentCategory?.id}')")
        }
        //Filter by search text, with single quotes escaped
        if (searchText != null) {
            // Single quotes are doubled, so o'k gives (code like '%o''k%'); this request matches
            // on code, while getCategoryVidis searches name locally.
            filterParameters.add("(code like '%${searchText.replace("'", "''")}%')")
        }
        //Action
        loadCategoryVidiData(
            context,
            cachePolicy,
            filters = filterParameters,
            order = order,
            offset = offset,
            limit = limit,
            listener = listener
        )
    }

    /**
     * Clears in place, so a list previously returned by getCategoryVidis with no filters is
     * emptied as well.
     */
    fun resetController() {
        categoryVidis.clear()
    }

}
