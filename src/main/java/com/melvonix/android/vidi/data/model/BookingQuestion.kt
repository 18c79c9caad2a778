/*
 * Builds a booking question from JSON and writes it back with toJson. The offer, the linked
 * VariantBookingQuestion records and their variants are looked up through the data controllers on
 * every read, keyed by this object, instead of being kept in the fields.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.extensions.getStringWithFallback
import com.melvonix.android.framework.extensions.optNullableString
import com.melvonix.android.vidi.data.controller.OfferDataController
import com.melvonix.android.vidi.data.controller.VariantBookingQuestionDataController
import org.json.JSONObject

data class BookingQuestion(
    var title: String,
    var id: Int
) {
    /**
     * getInt makes "id" mandatory, and updateWithJson then reads it again with optInt.
     */
    constructor(jsonObject: JSONObject): this(
        title = jsonObject.getStringWithFallback("title"),
        id = jsonObject.getInt("id")
    ) {
        updateWithJson(jsonObject)
    }

    var answer: String? = null
    var subTitle: String? = null
    var offerId: Int? = null
    var offer: Offer? = null
    get() {
        offerId?.let {
            return OfferDataController.getOfferById(it)
        }
        return null
    }
    var variants: List<Variant> = ArrayList()
    get() = VariantBookingQuestionDataController.getVariantBookingQuestions(bookingQuestion = this).mapNotNull {
        it.variant
    }

    var variantBookingQuestions: List<VariantBookingQuestion> = ArrayList()
    get() {
        // Retrieve the variantBookingQuestions linked to this booking question
        return VariantBookingQuestionDataController.getVariantBookingQuestions(bookingQuestion = this)
    }


    private fun updateWithJson(jsonObject: JSONObject) {
        id = jsonObject.optInt("id")
        subTitle = jsonObject.optNullableString("sub_title")
        answer = jsonObject.optNullableString("answer")
        // optInt gives 0 when "offer_id" is missing, so offerId is non-null after JSON
        // construction.
        offerId = jsonObject.optInt("offer_id")
    }

    /**
     * Optional keys are written only when non-null, so offer_id is present for any question built
     * from JSON.
     */
    fun toJson() : JSONObject {
        val bookingQuestionJsonObject = JSONObject()
        bookingQuestionJsonObject.put("id", id)
        bookingQuestionJsonObject.put("title", title)
        subTitle?.let {
            bookingQuestionJsonObject.put("sub_title", it)
        }
        answer?.let {
            bookingQuestionJsonObject.put("answer",it)
        }
        offerId?.let {
            bookingQuestionJsonObject.put("offer_id",it)
        }
        return bookingQuestionJsonObject
    }
}
