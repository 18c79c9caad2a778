/*
 * Keeps an in-memory cache of Destination objects that are parsed from the "destinations" API
 * resource. loadDestinations turns an optional id and search text into filter strings, and
 * loadDestinationData adds the related image files and calls VidiRestClient. Each response array
 * is parsed by process and merged into the cache by insert, where incoming items replace cached
 * ones with the same id. The getters read only this cache, and resetController empties it.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context
import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.Destination
import org.json.JSONArray
import org.json.JSONObject

object DestinationDataController {
    
    /**
     * Reassigned by insert on every merge, so getDestinations(null) hands out whichever list is
     * current at the time of the call.
     */
    private var destinations = arrayListOf<Destination>()
    
    /**
     * A linear search over the cache; returns null when no cached item has that id.
     */
    fun getDestinationById(id: Int) : Destination? {
        return destinations.firstOrNull { it.id == id }
    }
                              
    /**
     * With no search text the whole cache comes back. Otherwise names are matched
     * case-insensitively by substring, so "par" matches "Paris".
     */
    fun getDestinations(searchText: String? = null) : List<Destination> {
        if (searchText == null) return  destinations
        return destinations.filter { it.name.toString().contains(searchText, true) }
    }
    
    /**
     * Merges by id: cached items whose id isn't incoming are kept, and then one incoming item per
     * id is appended. Within a batch, duplicate ids keep the first occurrence, and the appended
     * items follow the HashSet's iteration order.
     */
    private fun insert(incomingItems: List<Destination>) {
        val incomingIds = HashSet<Int>()
        incomingItems.forEach {
            incomingIds.add(it.id)
        }
        val existingItems = destinations.filter { !incomingIds.contains(it.id) }
        val incomingItems = incomingIds.mapNotNull { id -> incomingItems.firstOrNull { id == it.id } }
        val allItems = existingItems + incomingItems
        destinations = ArrayList(allItems)
    }
    
    private fun process(jsonArray: JSONArray): List<Destination> {
        val items = arrayListOf<Destination>()
        // Pulls each array element as an object, so the loop below sees one entry per index.
        val itemObjects = (0..jsonArray.length() - 1).map { jsonArray.optJSONObject(it) }
        itemObjects.forEach {
            // An element whose Destination constructor throws is logged and skipped, so a single
            // bad entry doesn't drop the rest of the batch.
            val item: Destination? = try {
                Destination(it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (item != null) {
                items.add(item)
            }
        }
        return items
    }
    
    /**
     * Returns only this batch, while the cache ends up holding the batch merged with earlier
     * items.
     */
    fun processResponse(responseObject: JSONArray): List<Destination> {
        val items = process(responseObject)
        insert(items)
        return items
    }
    
    private fun loadDestinationData(context: Context,
                               cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
                               related: List<String> = arrayListOf(),
                               filters: List<String> = arrayListOf(),
                               order: List<String> = arrayListOf(),
                               offset: Int = 0,
                               limit: Int = 1000,
                               listener: VidiRestClient.LoadListListener<Destination>) {
        // Works on a copy, so the caller's related list isn't modified when the two image
        // relations are appended.
        val newRelated = ArrayList(related)
        newRelated.add("files_by_header_image")
        newRelated.add("files_by_square_thumbnail")
        val newFilters = filters + arrayListOf()
        val newOrder = order + arrayListOf()
        VidiRestClient.shared(context).loadResource("destinations", cachePolicy, newFilters, newRelated, newOrder, offset, limit,  object : VidiRestClient.LoadResourceArrayListener {
            override fun onComplete(resourceArray: JSONArray?, metadata: JSONObject?, fromCache: Boolean, error: VidiError?) {
                var destinations: List<Destination> = arrayListOf()
                if (resourceArray != null) {
                    destinations = processResponse(resourceArray)
                }
                // When metadata is missing, next becomes 0 and count falls back to the number of
                // parsed items. When metadata exists but has no count field, count is 0.
                val next = metadata?.optInt("next", 0) ?: 0
                val count = metadata?.optInt("count", 0) ?: destinations.size
                listener.onComplete(destinations, next, count, error = error)
            }
        })
    }
    
    fun loadDestinations(context: Context,
                           cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
                           id: Int? = null,
                           searchText: String? = null,
                           order: List<String> = arrayListOf(),
                           offset: Int = 0,
                           limit: Int = 1000,
                           listener: VidiRestClient.LoadListListener<Destination>) {
        
        val filters = arrayListOf<String>()
        if (id != null) {
            filters.add("(id='$id')")
        }
        if (searchText != null) {
            // Searches the code field with a SQL-style like pattern; for example, "d'Arc" becomes
            // (code like '%d''Arc%').
            filters.add("(code like '%${escapeFilterValue(searchText)}%')")
        }
        loadDestinationData(context, cachePolicy, filters = filters, order = order, offset = offset, limit = limit, listener = listener)
    }
    
    /**
     * Doubles each single quote so it stays inside the quoted filter literal.
     */
    private fun escapeFilterValue(value: String): String {
        return value.replace("'", "''")
    }

    fun resetController() {
        destinations.clear()
    }
}
