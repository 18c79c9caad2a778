/*
 * Holds one variant parsed from JSON: fields are copied in, available_dates becomes a map of key
 * to day strings, and updateAvailability turns that map into a Date set. Offer, age bands and
 * booking questions are looked up through data controllers on every read.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.extensions.optNullableString
import com.melvonix.android.vidi.data.controller.AgeBandDataController
import com.melvonix.android.vidi.data.controller.OfferDataController
import com.melvonix.android.vidi.data.controller.VariantBookingQuestionDataController
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

/**
 * Only id is in the primary constructor, so the generated equals, hashCode and copy consider only
 * id.
 */
data class Variant(var id: Int) {

    constructor(jsonObject: JSONObject) : this(id = jsonObject.getInt("id")) {
        updateWithJson(jsonObject)
    }

    // Primary data
    var title: String? = null
    var requiresPickUp: Boolean? = null
    var availableDates: HashMap<String, List<String>> = hashMapOf()

    // Foreign keys
    var offerId: Int? = null

    // Availability data
    var availableDateSet: HashSet<Date> = hashSetOf()
        private set

    // Relationships
    var offer: Offer? = null
        get() = offerId?.let {
            OfferDataController.getOfferById(it)
        }

    /**
     * The getter ignores the backing field, so assigning this list has no effect on what is read.
     */
    var ageBands: List<AgeBand> = mutableListOf()
        get() {
            return AgeBandDataController.getAgeBands(variant = this)
        }

    var bookingQuestions: List<BookingQuestion> = mutableListOf()
        get() {
            return VariantBookingQuestionDataController.getVariantBookingQuestions(this).mapNotNull {
                it.bookingQuestion
            }
        }

    var variantBookingQuestions: List<VariantBookingQuestion> = mutableListOf()
        get() {
            return VariantBookingQuestionDataController.getVariantBookingQuestions(this)
        }

    // Convert JSON to Data Object
    private fun updateWithJson(jsonObject: JSONObject) {
        
        id = jsonObject.optInt("id")
        title = jsonObject.optNullableString("title")
        requiresPickUp = jsonObject.optBoolean("requires_pickup")
        // optInt yields 0 when offer_id is missing, so offerId is then 0 rather than null and
        // offer looks up id 0.
        offerId = jsonObject.optInt("offer_id")

        val jsonObjectAvailableDates = jsonObject.optJSONObject("available_dates") ?: JSONObject()
        val keys: JSONArray = jsonObjectAvailableDates.names() ?: JSONArray()
        for (i in 0 until keys.length()) {
            val jsonDates = jsonObjectAvailableDates.optJSONArray(keys[i].toString()) ?: JSONArray()
            val dates = mutableListOf<String>()
            for (j in 0 until jsonDates.length()) {
                // Each entry is turned into a string, so a number such as 7 becomes "7" for
                // updateAvailability to parse.
                dates.add("${jsonDates[j]}")
            }
            availableDates[keys[i].toString()] = dates
        }
        updateAvailability()
    }
}
