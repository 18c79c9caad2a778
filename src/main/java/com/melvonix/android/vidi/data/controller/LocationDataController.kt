/*
 * Keeps an in-memory cache of locations loaded from the "data/locations" resource and answers
 * lookups against it. loadLocations turns its id, offer and search arguments into filter strings,
 * and loadLocationData adds three related collections and issues the request. The response goes
 * through processResponse, which first hands nested offers to OfferDataController, then parses the
 * locations and merges them into the cache with insert, and then forwards nested videos and
 * location offers to their own controllers. getLocationById and getLocations read only the cached
 * list, so they find nothing until a load has completed; resetController empties it.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context
import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.data.model.Offer
import org.json.JSONArray
import org.json.JSONObject

object LocationDataController {
    /**
     * insert replaces this with a new list, while resetController clears it in place.
     */
    private var locations: ArrayList<Location> = arrayListOf()
    

    fun getLocationById(id: Int) = locations.firstOrNull { it.id == id }

    /**
     * Filters run one after another on the cached list, and a null argument skips its filter, so a
     * call with no arguments returns the whole cache. For example, an offer whose locationOffers
     * point to locationIds 3 and 5, with searchText "cafe", keeps only locations 3 or 5 whose name
     * contains "Cafe", "CAFE" or any other casing.
     */
    fun getLocations(offer: Offer? = null, searchText: String? = null): List<Location> {
        var list: List<Location> = locations

        if (offer != null) {
            val includedIds = offer.locationOffers.map { item -> item.locationId }
            list = list.filter { includedIds.contains(it.id) }
        }

        if (searchText != null) {
            list = list.filter { it.name.toString().contains(searchText, true) }
        }
        return list
    }

    // Replaces stored locations that share an id with the incoming ones
    private fun insert(incomingItems: List<Location>) {
        // Replaced items are dropped from their old place and appended at the end. If the incoming
        // list repeats an id, only its first occurrence is kept. The appended items follow the
        // hash set's iteration order, not the input order. For example, stored [1, 2, 3] and
        // incoming [2, 4] give [1, 3] followed by 2 and 4 in set order.
        val incomingIds = incomingItems.map { it.id }.toHashSet()
        val filteredItems = locations.filter { !incomingIds.contains(it.id) }
        val shouldInsertedItems = incomingIds.mapNotNull { id -> incomingItems.firstOrNull { it.id == id } }
        locations = ArrayList(filteredItems + shouldInsertedItems)
    }

    /**
     * Any entry whose Location constructor throws is logged and skipped, so the result can be
     * shorter than the array.
     */
    private fun process(jsonArray: JSONArray) = run {
        var items: ArrayList<Location> = arrayListOf()

        for (index in 0 until jsonArray.length()) {
            jsonArray.optJSONObject(index).let { jsonObject ->
                val item = try {
                    Location(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (item != null) {
                    items.add(item)
                }
            }
        }
        items
    }

    /**
     * The returned list holds only the locations parsed from this response, not the whole cache.
     * Nested offers are flattened across all locations into one array and handed over before the
     * locations are parsed.
     */
    fun processResponse(responseObject: JSONArray): List<Location> {
        run {
            val offerArray = JSONArray()

            for (index in 0 until responseObject.length()) {
                val jsonObject = responseObject.optJSONObject(index)
                val jsonArray = jsonObject.optJSONArray("offers_by_location_offers")
                jsonArray?.let {
                    for (jsonIndex in 0 until jsonArray.length()) {
                        offerArray.put(jsonArray.optJSONObject(jsonIndex))
                    }
                }
            }

            // Each delegate controller is called only when at least one nested item was found.
            if (offerArray.length() > 0) {
                OfferDataController.processResponse(offerArray)
            }
        }
        val items = process(responseObject)
        
        insert(items)
        
        run {
            val videoArray = JSONArray()

            for (index in 0 until responseObject.length()) {
                val jsonObject = responseObject.optJSONObject(index)
                val jsonArray = jsonObject.optJSONArray("videos_by_location_id")
                jsonArray?.let {
                    for (jsonIndex in 0 until jsonArray.length()) {
                        videoArray.put(jsonArray.optJSONObject(jsonIndex))
                    }
                }
            }

            if (videoArray.length() > 0) {
                VideoDataController.processResponse(videoArray)
            }
        }
        run {
            val locationOfferArray = JSONArray()

            for (index in 0 until responseObject.length()) {
                val jsonObject = responseObject.optJSONObject(index)
                val jsonArray = jsonObject.optJSONArray("location_offers_by_location_id")
                jsonArray?.let {
                    for (jsonIndex in 0 until jsonArray.length()) {
                        locationOfferArray.put(jsonArray.optJSONObject(jsonIndex))
                    }
                }
            }

            if (locationOfferArray.length() > 0) {
                LocationOfferDataController.processResponse(locationOfferArray)
            }
        }

        return items
    }

    private fun loadLocationData(
            context: Context,
            cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.IGNORE_CACHE,
            related: List<String> = arrayListOf(),
            filters: List<String> = arrayListOf(),
            order: List<String> = arrayListOf(),
            offset: Int = 0,
            limit: Int = 1_000,
            listener: VidiRestClient.LoadListListener<Location>) {
        // The three relation names are always appended after any names the caller supplies, so the
        // response carries the nested arrays that processResponse splits out.
        val relatedList = ArrayList(related)
        relatedList.addAll(ArrayList(run {
            arrayListOf("videos_by_location_id", "offers_by_location_offers", "location_offers_by_location_id")
        }))

        val filterList = ArrayList(filters)
        filterList.addAll(ArrayList())

        val orderList = ArrayList(order)
        orderList.addAll(ArrayList())

        VidiRestClient
                .shared(context)
                .loadResource("data/locations", cachePolicy, filterList, relatedList, orderList, offset, limit,
                        object : VidiRestClient.LoadResourceArrayListener {
                            override fun onComplete(resourceArray: JSONArray?, metadata: JSONObject?,
                                                    fromCache: Boolean, error: VidiError?) {
                                // When the array is null, the listener gets an empty list and the
                                // cache is left unchanged, but the error is still passed on.
                                val items = if (resourceArray != null)
                                    processResponse(resourceArray)
                                else ArrayList()

                                // Without metadata, nextOffset is 0 and total is the page size;
                                // for example, 40 parsed items give nextOffset 0 and total 40.
                                val nextOffset = metadata?.optInt("next", 0) ?: 0
                                val total = metadata?.optInt("count", 0) ?: items.size

                                listener.onComplete(items, nextOffset, total, error = error)
                            }
                        })
    }

    fun loadLocations(
            context: Context,
            cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.IGNORE_CACHE,
            id: Int? = null,
            offer: Offer? = null,
            searchText: String? = null,
            order: List<String> = arrayListOf<String>(),
            offset: Int = 0,
            limit: Int = 1_000,
            listener: VidiRestClient.LoadListListener<Location>) {
        // Each argument that is given adds one parenthesized clause. For example, id 7 gives
        // "(id='7')", and an offer with locationIds 3 and 5 gives "(id in (3, 5))", because
        // joinToString separates with ", ".
        val filters = ArrayList<String>()
        if (id != null) {
            filters.add("(id='${id}')")
        }

        if (offer != null) {
            val includedIds = offer.locationOffers.map { item -> item.locationId }
            filters.add("(id in (${includedIds.joinToString()}))")
        }

        // The remote search matches the code field, while getLocations matches the cached name.
        if (searchText != null) {
            // Quotes are doubled so the search text stays inside the string literal
            filters.add("(code like '%${searchText.replace("'", "''")}%')")
        }

        loadLocationData(context, cachePolicy, filters = filters, order = order,
                offset = offset, limit = limit, listener = listener)
    }

    /**
     * Only this controller's cache is cleared; the other controllers keep their data.
     */
    fun resetController() {
        locations.clear()
    }
}
