/*
 * Keeps an in-memory list of booking questions, filled from "data/booking_questions" responses and
 * filtered locally by getBookingQuestions. The load methods turn arguments into filter strings,
 * ask the REST client for the records with their variants, offers and variant links embedded, and
 * hand the JSON to processResponse. That method first forwards the embedded variants and offers to
 * their controllers, then parses and merges the booking questions, and finally forwards the
 * variant links. The list is state shared by every caller of this singleton until resetController
 * empties it.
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

object BookingQuestionDataController {
    /**
     * insert replaces this reference with a new list, so earlier reads keep the old contents.
     */
    private var bookingQuestions = ArrayList<BookingQuestion>()

    fun getBookingQuestionById(id: Int): BookingQuestion? {
        return bookingQuestions.find {it.id == id}
    }

    /**
     * Each non-null argument narrows the result further, and a null argument skips its filter.
     * With no arguments the stored list object itself is returned, not a copy.
     */
    fun getBookingQuestions(variant: Variant? = null, offer: Offer? = null, searchText: String? = null) : List<BookingQuestion> {
        var result : List<BookingQuestion> = bookingQuestions

        if (variant != null) {
            val bookingQuestionIds = variant.variantBookingQuestions
                .map { it.bookingQuestionId }
            // Matches through the variant's link records, so a question is kept only if one of
            // those links names its id.
            result = result.filter { bookingQuestionIds.contains(it.id) }
        }
        if (offer != null) {
            result = result.filter {it.offerId == offer.id }
        }
        if (searchText != null) {
            // Case-insensitive substring match on the title.
            result = result.filter { it.title.toString().contains(searchText, true) }
        }

        return result
    }

    /**
     * Merges by id: stored items whose id is not incoming keep their order, and the incoming items
     * come after them. For example, stored [1, 2, 3] and incoming [2, 4] give 1 and 3 followed by
     * the new 2 and 4.
     */
    private fun insert(incomingItems: List<BookingQuestion>) {
        val incomingItemIds = HashSet<Int>()

        incomingItems.forEach { item ->
            incomingItemIds.add(item.id)
        }

        val existingItems = bookingQuestions
            .filter { !incomingItemIds.contains(it.id) }
        // Walks the HashSet, so the appended items follow the set's iteration order rather than
        // the incoming order. For a repeated incoming id only its first item is kept.
        val newOrExistingIncomingItems = incomingItemIds.mapNotNull { itemId ->
            incomingItems.find { it.id == itemId }
        }
        bookingQuestions = ArrayList(existingItems + newOrExistingIncomingItems)
    }

    /**
     * An item whose constructor throws is logged and dropped, so one bad record does not fail the
     * whole page.
     */
    private fun process(jsonArray: JSONArray) : List <BookingQuestion> {
        val bookingQuestionList = ArrayList<BookingQuestion>()
        (0 until jsonArray.length())
            .map { jsonArray.optJSONObject(it) }
            .forEach { jsonObject ->
                val bookingQuestion: BookingQuestion? = try {
                    BookingQuestion(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (bookingQuestion != null) {
                    bookingQuestionList.add(bookingQuestion)
                }
            }
        return bookingQuestionList
    }

    fun processResponse(responseObject: JSONArray) : List<BookingQuestion> {
        // Variants from every record are collected into one array so the variant controller runs
        // once per response.
        val variants = JSONArray()

        (0 until responseObject.length()).forEach {
            val resultObject = responseObject.optJSONObject(it)
            resultObject?.let {
                val variantJSON = resultObject.optJSONArray("variants_by_variant_booking_questions")
                variantJSON?.let {
                    (0 until variantJSON.length()).forEach{
                        val variant = variantJSON.optJSONObject(it)
                        variants.put(variant)
                    }
                }
            }
        }
        // Embedded variants and offers are stored before the booking questions are merged.
        if (variants.length() > 0) {
            VariantDataController.processResponse(variants)
        }

        val offerJsonArray = JSONArray()

        (0 until responseObject.length()).forEach {
            val resultObject = responseObject.optJSONObject(it)
            resultObject?.let {
                val offerJSON = resultObject.optJSONObject("offers_by_offer_id")
                offerJSON?.let {
                    offerJsonArray.put(offerJSON)
                }
            }
        }
        if (offerJsonArray.length() > 0) {
            OfferDataController.processResponse(offerJsonArray)
        }

        // Only the parsed questions are returned, so dropped items are missing from the listener's
        // list too.
        val bookingQuestions = process(responseObject)
        insert(bookingQuestions)

        // Process variant booking question data
        val variantBookingQuestionJSONArray = JSONArray()
        (0 until responseObject.length()).forEach {
            val bookingQuestionObject = responseObject.optJSONObject(it)
            val variantBookingQuestionList = bookingQuestionObject
                ?.optJSONArray("variant_booking_questions_by_booking_question_id")
            variantBookingQuestionList?.let {
                (0 until variantBookingQuestionList.length()).forEach { index ->
                    variantBookingQuestionJSONArray.put(variantBookingQuestionList.optJSONObject(index))
                }
            }
        }
        // The variant links are stored after the questions they refer to.
        if(variantBookingQuestionJSONArray.length() > 0) {
            VariantBookingQuestionDataController.processResponse(variantBookingQuestionJSONArray)
        }

        return bookingQuestions
    }

    private fun loadBookingQuestionData(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        relatedParameters: List<String> = arrayListOf(),
        filterParameters: List<String> = arrayListOf(),
        order: List<String> = arrayListOf(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<BookingQuestion>
    ) {
        // Copies the caller's list before adding to it. The added relation names must match the
        // keys that processResponse reads.
        val related = ArrayList<String>(relatedParameters)

        related.addAll(
            arrayListOf(
                "variants_by_variant_booking_questions",
                "variant_booking_questions_by_booking_question_id",
                "offers_by_offer_id"
            )
        )

        // plus builds new lists, so the caller's filter and order lists are never changed.
        val filters = filterParameters + arrayListOf<String>()
        val sorting = order + arrayListOf<String>()

        VidiRestClient.shared(context).loadResource("data/booking_questions", cachePolicy, filters, related, sorting, offset, limit, object: VidiRestClient.LoadResourceArrayListener{
            override fun onComplete(
                resourceArray: JSONArray?,
                metadata: JSONObject?,
                fromCache: Boolean,
                error: VidiError?
            ) {
                // A null array gives an empty list, but the error is still passed on.
                val bookingQuestions = (if (resourceArray != null) {
                    processResponse(resourceArray)
                } else {
                    arrayListOf()
                })
                // With no metadata, next is 0 and the total is the list size. With metadata but no
                // "count", optInt gives 0.
                val pageOffset = metadata?.optInt("next") ?: 0
                val totalResults = metadata?.optInt("count") ?: bookingQuestions.size
                listener.onComplete(bookingQuestions, pageOffset, totalResults, error = error)
            }
        })
    }

    fun loadBookingQuestions(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        id: Int? = null,
        variant: Variant? = null,
        offer: Offer? = null,
        searchText: String? = null,
        order: List<String> = arrayListOf(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<BookingQuestion>
    ) {
        val filters = arrayListOf<String>()

        id?.let {
            // Each argument adds one parenthesised clause. Several clauses are sent together in
            // one request.
            filters.add("(id='$it')")
        }
        offer?.let {
            filters.add("(offer_id='${offer.id}')")
        }
        variant?.let {
            filters.add("(variant_id='${variant.id}')")
        }
        searchText?.let {
            // Quotes are doubled so the text cannot end the filter literal
            filters.add("(code like '%${searchText.replace("'", "''")}%')")
        }
        loadBookingQuestionData(context, cachePolicy, filterParameters = filters, order = order, offset = offset, limit = limit, listener = listener)
    }

    /**
     * Empties the current list in place, so a list returned by an unfiltered getBookingQuestions
     * call becomes empty as well.
     */
    fun resetController() {
        bookingQuestions.clear()
    }
}
