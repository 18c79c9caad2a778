/*
 * Keeps an in-memory cache of location offers and fills it from the REST service.
 * loadLocationOffers turns its arguments into filter strings and calls loadLocationOfferData,
 * which asks for the linked location and offer records along with each row. The response then goes
 * through processResponse. That method first hands the embedded locations and offers to their own
 * controllers, then parses the offers and merges them into the cache by id. The lookup methods
 * only read that cache, and resetController empties it.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context
import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.data.model.LocationOffer
import com.melvonix.android.vidi.data.model.Offer
import org.json.JSONArray
import org.json.JSONObject

object LocationOfferDataController {
    /**
     * Every insert swaps this list for a new one, so a list returned earlier by getLocationOffers
     * is not changed by later loads.
     */
    private var locationOffers = ArrayList<LocationOffer>()

    fun getLocationOfferById(id: String): LocationOffer? = locationOffers.firstOrNull { it.id == id }
    /**
     * Each non-null argument narrows the cached list in turn, and a null argument skips its step.
     * With no arguments the cache list itself is returned. The text search here looks only at the
     * id's string form and ignores case.
     */
    fun getLocationOffers(location: Location? = null, offer: Offer? = null, searchText: String? = null): List<LocationOffer> {
        var workingSet: List<LocationOffer> = locationOffers
        location?.let { location ->
            workingSet = workingSet.filter { it.locationId == location.id }
        }
        offer?.let { offer ->
            workingSet = workingSet.filter { it.offerId == offer.id }
        }
        searchText?.let { search ->
            workingSet = workingSet.filter { it.id.toString().contains(search, true) }
        }

        return workingSet
    }

    /**
     * Merges by id: any cached item whose id is in the new list is dropped, and the new items are
     * appended after the rest. For example, a cache of [A1, B1] with new items [B2, C1, B3]
     * becomes [A1, B2, C1]. Only the first new item per id survives, and the new items come in
     * hash-set order, not input order.
     */
    private fun insert(newLocationOffers: List<LocationOffer>) {
        val keepItemIds = newLocationOffers.map { it.id }.toHashSet()

        // Drop existing items that are being replaced
        val existingKeepItems = locationOffers.filter { !keepItemIds.contains(it.id) }

        // Update existing
        val newKeepItems = ArrayList<LocationOffer>()
        for (id in keepItemIds) {
            newLocationOffers.firstOrNull { it.id == id }?.let { item -> newKeepItems.add(item) }
        }

        val finalSet = existingKeepItems + newKeepItems
        locationOffers = ArrayList(finalSet)
    }
    /**
     * An element whose LocationOffer construction throws is logged and left out, so the result can
     * be shorter than the array.
     */
    private fun process(resourceArray: JSONArray): List<LocationOffer> {
        val result = ArrayList<LocationOffer>()
        val itemArray = (0 until resourceArray.length()).map { resourceArray.optJSONObject(it) }

        for (item in itemArray) {
            val resource = try {
                LocationOffer(item)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            resource?.let {
                result.add(it)
            }
        }

        return result
    }

    // Helpers
    fun processResponse(responseObject: JSONArray): List<LocationOffer> {
        // Process locations
        val locationArray = JSONArray()
        for (i in 0 until responseObject.length()) {
            // Only elements that embed a location object add to the batch; elements without one
            // are passed over.
            responseObject.optJSONObject(i).optJSONObject("locations_by_location_id")?.let {
                locationArray.put(it)
            }
        }

        if (locationArray.length() > 0) {
            LocationDataController.processResponse(locationArray)
        }

        // Process Offers
        val offerArray = JSONArray()
        for (i in 0 until responseObject.length()) {
            responseObject.optJSONObject(i).optJSONObject("offers_by_offer_id")?.let {
                offerArray.put(it)
            }
        }

        if (offerArray.length() > 0) {
            OfferDataController.processResponse(offerArray)
        }

        // Process and insert data
        val processedData = process(responseObject)
        insert(processedData)

        // Returns every parsed item, including any with repeated ids that insert collapsed.
        return processedData
    }

    private fun loadLocationOfferData(
            context: Context,
            cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
            related: List<String> = emptyList(),
            filters: List<String> = ArrayList(),
            order: List<String> = ArrayList(),
            offset: Int = 0, limit: Int = 1000,
            listener: VidiRestClient.LoadListListener<LocationOffer>
    ) {
        // Include related resources
        val requestRelated = ArrayList(related)
        // The two related resource names are always requested, on top of any the caller passes,
        // because processResponse reads them from each element.
        requestRelated.addAll(
                listOf(
                        "locations_by_location_id",
                        "offers_by_offer_id",
                )
        )

        // Include custom filters
        val requestFilters = filters + emptyList()

        // Include custom orders
        val requestOrder = order + emptyList()

        VidiRestClient.shared(context).loadResource("data/location_offers", cachePolicy, requestFilters, requestRelated, requestOrder, offset, limit, object : VidiRestClient.LoadResourceArrayListener {
            override fun onComplete(
                    resourceArray: JSONArray?,
                    metadata: JSONObject?,
                    fromCache: Boolean,
                    error: VidiError?
            ) {
                val resources = resourceArray?.let { processResponse(it) } ?: emptyList()
                // When metadata is present but has no such key, optInt yields 0. The resource
                // count stands in for count only when metadata is null.
                val next = metadata?.optInt("next") ?: 0
                val count = metadata?.optInt("count") ?: resources.count()

                listener.onComplete(resources, next, count, error = error)
            }
        })
    }

    fun loadLocationOffers(
            context: Context,
            cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
            id: Int? = null,
            location: Location? = null,
            offer: Offer? = null,
            searchText: String? = null,
            order: List<String> = emptyList(),
            offset: Int = 0, limit: Int = 1000,
            listener: VidiRestClient.LoadListListener<LocationOffer>
    ) {
        // Each filter is a parenthesised string. For example, id = 7 gives "(id='7')".
        val filters = ArrayList<String>()
        id?.let { id ->
            filters.add("(id='${id}')")
        }

        location?.let { location ->
            filters.add("(location_id='${location.id}')")
        }

        offer?.let { offer ->
            filters.add("(offer_id='${offer.id}')")
        }

        searchText?.let { searchText ->
            // Escape quotes so the search text stays inside the filter literal
            filters.add("(code like '%${searchText.replace("'", "''")}%')")
        }

        loadLocationOfferData(context, cachePolicy, filters = filters, order = order,
            offset = offset, limit = limit,
            listener = listener)
    }

    fun resetController() {
        locationOffers.clear()
    }
}
