/*
 * Keeps an in-memory list of join records linking variants to booking questions, and loads them
 * from the REST resource "data/variant_booking_questions". loadVariantBookingQuestions turns its
 * arguments into filter strings, and the private loader adds both related-object includes before
 * calling the shared client. The client's callback passes the array to processResponse. That
 * method first hands embedded variants and booking questions to their own controllers, then parses
 * the join records and merges them into the list by join id. The getters read that list, and
 * resetController empties it.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context

import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.BookingQuestion
import com.melvonix.android.vidi.data.model.Variant
import com.melvonix.android.vidi.data.model.VariantBookingQuestion

import org.json.JSONArray
import org.json.JSONObject

object VariantBookingQuestionDataController {

    /**
     * insert replaces this reference with a new list, while resetController clears it in place.
     */
    private var variantBookingQuestions: ArrayList<VariantBookingQuestion> = arrayListOf()

    /*
    getters
     */
    fun getVariantBookingQuestionByJoinId(joinId: String): VariantBookingQuestion? {
        // Returns the first record with that join id, or null when none matches.
        return variantBookingQuestions.firstOrNull { it.joinId == joinId }
    }

    fun getVariantBookingQuestions(
        variant: Variant? = null,
        bookingQuestion: BookingQuestion? = null,
        searchText: String? = null
    ): List<VariantBookingQuestion> {
        // With no arguments the backing list itself is returned rather than a copy, so a later
        // resetController also empties what the caller holds.
        var filteredItems: List<VariantBookingQuestion> = variantBookingQuestions

        variant?.let {
            // Each non-null argument narrows the previous result, so the conditions combine as
            // AND.
            filteredItems = filteredItems.filter { item -> item.variantId == it.id }
        }
        bookingQuestion?.let {
            filteredItems = filteredItems.filter { item -> item.bookingQuestionId == it.id }
        }
        searchText?.let {
            // Matching is on the join id text, case-insensitive, so "ab" matches a join id of
            // "XAB1".
            filteredItems = filteredItems.filter { item ->
                item.joinId.toString().contains(it, ignoreCase = true)
            }
        }

        return filteredItems
    }

    /**
     * insert
     */
    private fun insert(incomingItems: List<VariantBookingQuestion>) {
        // join ids of the incoming items
        val incomingJoinIds = incomingItems.mapTo(HashSet()) { it.joinId }

        // keep old items whose join id is not replaced by an incoming item
        val oldItemsToKeep = this.variantBookingQuestions.filter { item ->
            !incomingJoinIds.contains(item.joinId)
        }

        // take the first incoming item for each join id
        val newItems = incomingJoinIds.mapNotNull { joinId ->
            incomingItems.firstOrNull { it.joinId == joinId }
        }

        // set items: kept old items followed by the incoming ones
        this.variantBookingQuestions = ArrayList(oldItemsToKeep + newItems)
    }

    /**
     * processor
     */
    private fun process(jsonArray: JSONArray): List<VariantBookingQuestion> {
        val items = arrayListOf<VariantBookingQuestion>()

        // optJSONObject gives null for an entry that is not a JSON object.
        val rawItems: List<JSONObject> = (0 until jsonArray.length()).map { index ->
            jsonArray.optJSONObject(index)
        }

        for (rawItem in rawItems) {
            var item: VariantBookingQuestion? = null

            // A constructor failure is caught and printed, so a malformed entry drops only itself:
            // three entries with one bad one yield two items.
            try {
                // try to create object
                item = VariantBookingQuestion(rawItem)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // add item to list if not null
            if (item != null) {
                items.add(item)
            }
        }

        return items
    }

    /**
     * Embedded variants and booking questions are handed to their controllers before the join
     * records themselves are parsed.
     */
    fun processResponse(responseObject: JSONArray): List<VariantBookingQuestion> {
        // extract & process Variant
        JSONArray().let { jsonArray ->
            (0 until responseObject.length()).forEach { i ->
                responseObject.optJSONObject(i)?.let { jsonObject ->
                    jsonObject.optJSONObject("variants_by_variant_id")?.let { jObject ->
                        jsonArray.put(jObject)
                    }
                }
            }

            // The empty case is skipped, so VariantDataController is not called when no entry
            // embeds a variant.
            if (jsonArray.length() > 0) {
                VariantDataController.processResponse(jsonArray)
            }
        }

        // extract & process BookingQuestion
        JSONArray().let { jsonArray ->
            (0 until responseObject.length()).forEach { i ->
                responseObject.optJSONObject(i)?.let { jsonObject ->
                    jsonObject.optJSONObject("booking_questions_by_booking_question_id")
                        ?.let { jObject ->
                            jsonArray.put(jObject)
                        }
                }
            }

            // Likewise skipped when no entry embeds a booking question.
            if (jsonArray.length() > 0) {
                BookingQuestionDataController.processResponse(jsonArray)
            }
        }

        // process & insert VariantBookingQuestion
        val variantBookingQuestions = process(responseObject)
        // The returned list is the parsed response, which can still hold several records with one
        // join id, although insert stores only the first of each.
        insert(variantBookingQuestions)
        return variantBookingQuestions
    }

    /**
     * loadVariantBookingQuestions()
     */
    private fun loadVariantBookingQuestionData(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        include: List<String> = arrayListOf(),
        filter: List<String> = arrayListOf(),
        order: List<String> = arrayListOf(),
        offset: Int = 0,
        limit: Int = 1000,
        loadListListener: VidiRestClient.LoadListListener<VariantBookingQuestion>
    ) {

        // add children into include list
        val includedChildren = include.toMutableList().apply {
            // Both related objects are always requested so that processResponse finds them
            // embedded in each record; the caller's include list is copied, not changed.
            addAll(arrayListOf("variants_by_variant_id", "booking_questions_by_booking_question_id"))
        }

        VidiRestClient.shared(context).loadResource(
            path = "data/variant_booking_questions",
            cachePolicy = cachePolicy,
            filters = filter + arrayListOf<String>(),
            related = includedChildren,
            order = order + arrayListOf<String>(),
            offset = offset,
            limit = limit,
            object : VidiRestClient.LoadResourceArrayListener {
                override fun onComplete(
                    resourceArray: JSONArray?,
                    metadata: JSONObject?,
                    fromCache: Boolean,
                    error: VidiError?
                ) {
                    // A null array yields an empty list, while any error is still passed on to the
                    // listener.
                    val items = resourceArray?.let {
                        processResponse(it)
                    } ?: arrayListOf()

                    // Without metadata, the next offset is 0 and the count falls back to the item
                    // count; with metadata but no "count" key, optInt gives 0.
                    val nextOffset = metadata?.optInt("next", 0) ?: 0
                    val count = metadata?.optInt("count", 0) ?: items.count()

                    loadListListener.onComplete(items, nextOffset, count, error = error)
                }
            }
        )
    }

    fun loadVariantBookingQuestions(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        joinId: String? = null,
        variant: Variant? = null,
        bookingQuestion: BookingQuestion? = null,
        searchText: String? = null,
        order: List<String> = arrayListOf(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<VariantBookingQuestion>
    ) {
        // Each non-null argument adds one parenthesized condition; a variant with id 7 gives
        // "(variant_id='7')".
        val filters = arrayListOf<String>()
        if (joinId != null) {
            filters.add("(join_id='${escapeFilterValue(joinId)}')")
        }

        if (variant != null) {
            filters.add("(variant_id='${variant.id}')")
        }

        if (bookingQuestion != null) {
            filters.add("(booking_question_id='${bookingQuestion.id}')")
        }

        if (searchText != null) {
            // The search text is wrapped in wildcards on both sides and matched against code.
            filters.add("(code like '%${escapeFilterValue(searchText)}%')")
        }

        loadVariantBookingQuestionData(
            context,
            cachePolicy,
            filter = filters,
            order = order,
            offset = offset,
            limit = limit,
            loadListListener = listener
        )
    }

    private fun escapeFilterValue(value: String): String {
        // Doubling single quotes keeps the value inside its quoted literal: O'Neil becomes
        // O''Neil.
        return value.replace("'", "''")
    }

    /**
     * controller flush
     */
    fun resetController() {
        // Clearing in place also empties any list that getVariantBookingQuestions returned
        // unfiltered.
        this.variantBookingQuestions.clear()
    }
}
