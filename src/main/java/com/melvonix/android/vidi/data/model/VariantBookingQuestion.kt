package com.melvonix.android.vidi.data.model

import com.melvonix.android.vidi.data.controller.BookingQuestionDataController
import com.melvonix.android.vidi.data.controller.VariantDataController
import org.json.JSONObject

data class VariantBookingQuestion(var joinId: String) {

    /**
     * The two ids are joined with a dash, e.g. variant 12 and question 3 give "12-3"; getInt
     * throws if either is missing.
     */
    constructor(jsonObject: JSONObject) : this(joinId = "${jsonObject.getInt("variant_id")}-${jsonObject.getInt("booking_question_id")}") {
        updateWithJson(jsonObject)
    }

    // Relationship keys
    var variantId: Int? = null
    var bookingQuestionId: Int? = null

    // Relationships
    var variant: Variant? = null
        get() = variantId?.let {
            VariantDataController.getVariantById(it)
        }

    var bookingQuestion: BookingQuestion? = null
        get() = bookingQuestionId?.let {
            BookingQuestionDataController.getBookingQuestionById(it)
        }

    // Convert JSON to Data Object
    private fun updateWithJson(jsonObject: JSONObject) {

        joinId = "${jsonObject.getInt("variant_id")}-${jsonObject.getInt("booking_question_id")}"
        // optInt never falls back to 0 here, since getInt above already required both keys.
        variantId = jsonObject.optInt("variant_id")
        bookingQuestionId = jsonObject.optInt("booking_question_id")
    }
}
