/*
 * Keeps a process-wide, in-memory list of offers loaded from the REST API and answers lookups from
 * it. loadOffers turns an id, category or location into filter strings, and loadOfferData adds
 * related-resource names and chooses the resource path before calling the client. The client's
 * callback passes the JSON array to processResponse. processResponse hands nested category,
 * location, video, location-offer and variant objects to their own controllers, parses the offers,
 * and merges them into the stored list by id. getOfferById and getOffers then read that list, and
 * resetController empties it.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context

import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.CategoryVidi
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.data.model.Offer

import org.json.JSONArray
import org.json.JSONObject

object OfferDataController {

    /**
     * Replaced wholesale by insert and cleared by resetController, so lookups only see offers from
     * responses processed so far.
     */
    private var offers: ArrayList<Offer> = ArrayList()

    /**
     * Linear scan that returns the first stored offer with a matching id, or null when none is
     * stored.
     */
    fun getOfferById(id: Int): Offer? {
        offers.forEach { offer ->
            if (offer.id == id) {
                return offer
            }
        }

        return null
    }

    /**
     * Each non-null argument narrows the result further. With no arguments, the stored list itself
     * is returned rather than a filtered copy.
     */
    fun getOffers(category: CategoryVidi? = null, location: Location? = null, searchText: String? = null): List<Offer> {
        var result: List<Offer> = offers

        category?.let { category ->
            result = result.filter { it.categoryId == category.id }
        }

        // Keeps only offers whose id appears among the location's location-offer links. A location
        // with no links therefore yields an empty list.
        location?.let {location ->
            val locationOfferIds = location.locationOffers.map { it.offerId }
            result = result.filter { locationOfferIds.contains(it.id) }
        }

        return result

    }

    // Incoming offers replace stored offers with the same id
    private fun insert(incomingItems: List<Offer>) {
        // The set drops duplicate ids in the batch. For each id, firstOrNull then picks the first
        // incoming offer with that id. Merged offers follow the set's iteration order, not the
        // response order: stored [1,2,3] plus incoming [3,4] gives 1, 2, then 3 and 4 in set
        // order.
        val incomingItemIds = incomingItems.map { it.id }.toHashSet()
        val preservedExistingItems = offers.filter { it.id !in incomingItemIds }
        val updatedItems = incomingItemIds.mapNotNull { id ->
            incomingItems.firstOrNull { it.id == id }
        }
        offers = ArrayList(preservedExistingItems + updatedItems)
    }

    /**
     * An entry whose Offer construction throws is logged and skipped, so the returned list can be
     * shorter than the array.
     */
    private fun process(jsonArray: JSONArray): List<Offer> {
        val result = ArrayList<Offer>()
        (0 until jsonArray.length())
            .map { jsonArray.optJSONObject(it) }
            .forEach { jsonObject ->
                try {
                    result.add(Offer(jsonObject))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        return result
    }

    /**
     * Related objects are forwarded in a fixed order: category and location objects before the
     * offers are parsed and stored, then video, location-offer and variant objects after. Each
     * controller is called only when at least one nested object was found.
     */
    fun processResponse(responseObject: JSONArray): List<Offer> {
        val categoryVidi = JSONArray()
        for (i in 0 until responseObject.length()) {
            if (responseObject.optJSONObject(i).optJSONObject("category_vidis_by_category_id") != null) {
                val categoryVidiJsonObject: JSONObject = responseObject.optJSONObject(i).optJSONObject("category_vidis_by_category_id")
                categoryVidi.put(categoryVidiJsonObject)
            }
        }
        if(categoryVidi.length() > 0) {
            CategoryVidiDataController.processResponse(categoryVidi)
        }

        // Nested arrays from all offers are flattened into one array, so a location shared by two
        // offers is forwarded twice.
        val locations = JSONArray()
        for (i in 0 until responseObject.length()) {
            if (responseObject.optJSONObject(i).optJSONArray("locations_by_location_offers") != null) {
                val locationArray: JSONArray = responseObject.optJSONObject(i).optJSONArray("locations_by_location_offers")
                for(j in 0 until locationArray.length()) {
                    val locationsJsonObject = locationArray.optJSONObject(j)
                    locations.put(locationsJsonObject)
                }
            }
        }
        if (locations.length() > 0) {
            LocationDataController.processResponse(locations)
        }

        val result = process(responseObject)

        // Merging here replaces any stored offer with the same id and leaves other stored offers
        // untouched.
        insert(result)

        val videos = JSONArray()
        for (i in 0 until responseObject.length()) {
            if(responseObject.optJSONObject(i).optJSONArray("videos_by_offer_id") != null) {
                val videoArray: JSONArray? = responseObject.optJSONObject(i).optJSONArray("videos_by_offer_id")
                for(j in 0 until videoArray!!.length()) {
                    val videoJsonObject = videoArray.optJSONObject(j)
                    videos.put(videoJsonObject)
                }
            }
        }
        if (videos.length() > 0) {
            VideoDataController.processResponse(videos)
        }

        val locationOffers = JSONArray()
        for(i in 0 until responseObject.length()) {
            if (responseObject.optJSONObject(i).optJSONArray("location_offers_by_offer_id") != null) {
                val locationOfferArray = responseObject.optJSONObject(i).optJSONArray("location_offers_by_offer_id")
                for(j in 0 until locationOfferArray.length()) {
                    val locationOfferObject = locationOfferArray.optJSONObject(j)
                    locationOffers.put(locationOfferObject)
                }
            }
        }

        if(locationOffers.length() > 0) {
            LocationOfferDataController.processResponse(locationOffers)
        }

        val variants = JSONArray()
        for(i in 0 until responseObject.length()) {
            val offerJsonObject = responseObject.optJSONObject(i)
            offerJsonObject?.let { offerJSONObject ->
                if (offerJSONObject.optJSONArray("variants_by_offer_id") != null) {
                    val variantArray = offerJSONObject.optJSONArray("variants_by_offer_id")
                    for(j in 0 until variantArray.length()) {
                        val variantObject = variantArray.optJSONObject(j)
                        variants.put(variantObject)
                    }
                }
            }
        }

        if (variants.length() > 0) {
            VariantDataController.processResponse(variants)
        }

        return result
    }

    private fun loadOfferData(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        related: List<String> = ArrayList(),
        filters: List<String> = ArrayList(),
        order: List<String> = ArrayList(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<Offer>
    ) {

        // The image files and the six nested relations that processResponse forwards are always
        // requested, on top of any relations the caller passes.
        val updatedRelated = ArrayList<String>(related)
        updatedRelated.add("files_by_image")
        val newRelatedItems = arrayListOf("videos_by_offer_id", "skus_by_offer_id", "category_vidis_by_category_id", "locations_by_location_offers", "location_offers_by_offer_id", "variants_by_offer_id")
        updatedRelated.addAll(newRelatedItems)

        val updatedFilters = filters + ArrayList<String>()
        val updatedOrder = order + ArrayList<String>()

        // An "id=" filter addresses the single offer resource path
        var resource = "offers"
        // Each filter is split on "=". Only a first part exactly equal to "id" changes the path,
        // so "id=42" gives "offers/42". "(category_id='5')" splits into "(category_id" and "'5')",
        // and "(id in (1, 2))" has no "=", so neither changes the path. The filter list is still
        // sent unchanged.
        if (filters.isNotEmpty()) {
            for (filter in filters) {
                val offerEqualId: List<String>? = filter.split("=")
                offerEqualId?.let { array ->
                    if (array[0] == "id") {
                        resource += "/" + array[1]
                    }
                }
            }
        }

        VidiRestClient.shared(context).loadResource(
            resource, cachePolicy, updatedFilters, updatedRelated, updatedOrder, offset, limit,
            object : VidiRestClient.LoadResourceArrayListener {
                override fun onComplete(
                    resourceArray: JSONArray?,
                    metadata: JSONObject?,
                    fromCache: Boolean,
                    error: VidiError?
                ) {
                    // A null array yields an empty list without touching stored offers.
                    val result = resourceArray?.let { processResponse(it) } ?: ArrayList()
                    val next = metadata?.optInt("next", 0) ?: 0
                    // The response's size is used only when metadata is absent. Metadata without a
                    // "count" key gives 0.
                    val count = metadata?.optInt("count", 0) ?: result.size

                    listener.onComplete(result, next, count, error = error)
                }
            }

            )

    }

    fun loadOffers(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        id: Int? = null,
        category: CategoryVidi? = null,
        location: Location? = null,
        searchText: String? = null,
        order: List<String> = ArrayList(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<Offer>
    ) {
        // An id filter makes loadOfferData request the single-offer path.
        val filters = ArrayList<String>()
        id?.let {
            filters.add("id=$it")
        }
        category?.let { category ->
            filters.add("(category_id='${category.id}')")
        }
        location?.let { location ->
            val locationOffers = location.locationOffers
            val locationOfferIds: List<Int> = locationOffers.mapNotNull { it.offerId }
            // joinToString uses ", ", so offer ids 3 and 7 give "(id in (3, 7))". A location
            // without offer ids gives "(id in ())".
            filters.add("(id in (${locationOfferIds.joinToString()}))")
        }

        loadOfferData(context, cachePolicy, filters = filters, order = order, offset = offset, limit = limit, listener = listener)
    }

    /**
     * Only empties this controller's offer list. Data already handed to the category, location,
     * video, location-offer and variant controllers stays where it is.
     */
    fun resetController() {
        offers.clear()
    }

}
