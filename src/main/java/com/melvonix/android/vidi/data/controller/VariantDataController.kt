/*
 * Keeps an in-memory list of Variant objects in a singleton and answers filtered lookups from it.
 * loadVariants turns its arguments into filter strings, and loadVariantData requests
 * "data/variants" with four related collections added. The response goes through processResponse,
 * which first hands embedded offers and booking questions to their controllers, then parses and
 * merges the variants, and then hands off age bands and variant–booking-question joins.
 * getVariantById and getVariants only read the list that insert replaces; resetController empties
 * it.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context
import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.BookingQuestion
import com.melvonix.android.vidi.data.model.Offer
import com.melvonix.android.vidi.data.model.Variant
import org.json.JSONArray
import org.json.JSONObject

object VariantDataController {
    /**
     * Replaced as a whole by insert; only resetController changes it in place.
     */
    private var variants: ArrayList<Variant> = arrayListOf()

    fun getVariantById(id: Int): Variant? {
        return variants.filter { it.id == id }.firstOrNull()
    }

    /**
     * Each non-null argument narrows the result of the step before it. With no arguments the
     * cached list object itself is returned.
     */
    fun getVariants(offer: Offer? = null, bookingQuestion: BookingQuestion? = null, searchText: String? = null): List<Variant> {
            var filteredResults: List<Variant> = variants
            offer?.let { _ ->
                filteredResults = filteredResults.filter { it.offerId == offer.id }
            }
            bookingQuestion?.let {
                // A variant is kept when its id appears among this question's join entries.
                val variantIds = bookingQuestion.variantBookingQuestions.map { it.variantId }
                filteredResults = filteredResults.filter { variantIds.contains(it.id) }
            }
            searchText?.let {
                // Case-insensitive substring match, so "bus" matches a title of "Airport Bus".
                filteredResults = filteredResults.filter { it.title.toString().contains(searchText, ignoreCase = true) }
            }
            return filteredResults
    }


    /**
     * Merges by id: cached variants whose id arrives again are dropped, and the incoming ones are
     * appended at the end.
     */
    private fun insert(incomingItems: List<Variant>) {

        // Create a HashSet to track incoming item IDs for efficient removal
        val incomingItemsIds: HashSet<Int> = HashSet<Int>()

        for (incomingItem in incomingItems) {
            incomingItemsIds.add(incomingItem.id)
        }

        // Remove existing items that are also present in incoming items
        val filteredItems = variants.filter { !incomingItemsIds.contains(it.id) }

        val orderedIncomingItems: MutableList<Variant> = mutableListOf()

        // Looping over the id set removes duplicates. If two incoming items share id 5, find
        // returns the first, so only that one is kept. The order follows HashSet iteration, not
        // the response order.
        for (id in incomingItemsIds) {
            val incomingItem = incomingItems.find { it.id == id }
            incomingItem?.let {
                orderedIncomingItems.add(it)
            }
        }

        // A new list is built, so a list returned earlier by getVariants keeps its old contents.
        this.variants = ArrayList(filteredItems + orderedIncomingItems)
    }

    private fun process(jsonArray: JSONArray): List<Variant> {
        val processedItems: MutableList<Variant> = mutableListOf()
        // optJSONObject yields null for entries that are not objects.
        val jsonArrayObjects = (0 until jsonArray.length()).map { jsonArray.optJSONObject(it) }
        for (jsonArrayObject in jsonArrayObjects) {
            // If building a Variant throws, that entry is skipped and the remaining entries are
            // still parsed.
            try {
                processedItems.add(Variant(jsonArrayObject))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return processedItems
    }

    fun processResponse(responseObject: JSONArray): List<Variant> {

        val offers = JSONArray()
        (0 until responseObject.length()).forEach {
            val offer = responseObject.optJSONObject(it)?.optJSONObject("offers_by_offer_id")
            offer?.let { offers.put(it) }
        }
        // Offers are handed over before any variant is parsed. The controller is not called when
        // no offers were embedded.
        if (offers.length() > 0) OfferDataController.processResponse(offers)

        val bookingQuestions = JSONArray()
        (0 until responseObject.length()).forEach {
            val bookingQuestionArray = responseObject.optJSONObject(it)?.optJSONArray("booking_questions_by_variant_booking_questions")
            bookingQuestionArray?.let { (0 until it.length()).forEach { n -> bookingQuestions.put(it.optJSONObject(n)) } }
        }
        if (bookingQuestions.length() > 0) BookingQuestionDataController.processResponse(bookingQuestions)

        // The parsed list is both merged into the cache and returned to the caller.
        val processedItems = process(responseObject)
        insert(processedItems)

        // Age Bands
        val ageBands = JSONArray()
        (0 until responseObject.length()).forEach {
            val ageBandArray = responseObject.optJSONObject(it)?.optJSONArray("age_bands_by_variant_id")
            ageBandArray?.let { array ->
                (0 until array.length()).forEach {
                    ageBands.put(array.optJSONObject(it))
                }
            }
        }
        if (ageBands.length() > 0) AgeBandDataController.processResponse(ageBands)


        // Variant Booking Questions
        val variantBookingQuestionJoins = JSONArray()
        (0 until responseObject.length()).forEach {
            val joinArray = responseObject.optJSONObject(it)?.optJSONArray("variant_booking_questions_by_variant_id")
            joinArray?.let { array ->
                (0 until array.length()).forEach {
                    variantBookingQuestionJoins.put(array.optJSONObject(it))
                }
            }
        }
        if (variantBookingQuestionJoins.length() > 0) VariantBookingQuestionDataController.processResponse(variantBookingQuestionJoins)

        return processedItems
    }

    private fun loadVariantData(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy,
        related: List<String>,
        filters: List<String>,
        order: List<String>,
        offset: Int,
        limit: Int,
        listener: VidiRestClient.LoadListListener<Variant>)
    {
        // These four relations are always requested because processResponse reads each of them.
        val relatedList = related + listOf("offers_by_offer_id", "age_bands_by_variant_id", "booking_questions_by_variant_booking_questions", "variant_booking_questions_by_variant_id")
        VidiRestClient.shared(context).loadResource("data/variants", cachePolicy, filters + ArrayList<String>(), relatedList, order + ArrayList<String>(), offset, limit, object: VidiRestClient.LoadResourceArrayListener {
            override fun onComplete(resourceArray: JSONArray?, metadata: JSONObject?, fromCache: Boolean, error: VidiError?) {
                val items = if (resourceArray != null) processResponse(resourceArray) else listOf()
                // Defaults to 0 when metadata is absent or has no "next" key.
                val nextOffset = metadata?.optInt("next", 0) ?: 0
                // Falls back to items.size only when metadata is null. If metadata exists but
                // lacks "count", optInt gives 0.
                val totalCount = metadata?.optInt("count", 0) ?: items.size
                listener.onComplete(items, nextOffset, totalCount, error = error)
            }
        })
    }

    fun loadVariants(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        id: Int? = null,
        offer: Offer? = null,
        bookingQuestion: BookingQuestion? = null,
        searchText: String? = null,
        order: List<String> = arrayListOf(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<Variant>
    ) {

        var filters = mutableListOf<String>()
        id?.let { filters.add("(id='$it')") }
        offer?.let { filters.add("(offer_id='${it.id}')") }
        bookingQuestion?.let {
            val bookingQuestionVariantIds = it.variantBookingQuestions.map { it.variantId }
            // Ids are joined with ", ", so ids 3 and 7 give "(id in (3, 7))".
            filters.add("(id in (${bookingQuestionVariantIds.joinToString()}))")
        }
        // Single quotes are doubled so the search text stays inside the quoted literal
        searchText?.let { filters.add("(code like '%${searchText.replace("'", "''")}%')") }

        // No extra relations are passed, so only the four fixed ones are requested.
        loadVariantData(context, cachePolicy, arrayListOf(), filters, order, offset, limit, listener)
    }

    fun resetController() {
        // Empties the current list in place. Lists returned earlier by getVariants may be that
        // same object.
        variants.clear()
    }
}
