/*
 * Models one line of an order: a chosen variant, a count of travellers for each age band, a price,
 * a date, answers to booking questions and contact and pickup details. Instances come from server
 * JSON, or from an order and a variant before the item is sent. They go back out through toJson.
 * The price total is not stored from outside. updatePrices recomputes it whenever priceGroups
 * changes, by looking up each age band through AgeBandDataController. order, variant and ageBands
 * are fetched from their data controllers each time they are read.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.extensions.optNullableString
import com.melvonix.android.framework.extensions.stringWithFormat
import com.melvonix.android.framework.extensions.toDate
import com.melvonix.android.vidi.data.controller.AgeBandDataController
import com.melvonix.android.vidi.data.controller.OrderDataController
import com.melvonix.android.vidi.data.controller.VariantDataController
import com.melvonix.android.vidi.data.extension.asArrayList
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

data class OrderItem(var id: Int) {

    constructor(jsonObject: JSONObject) : this(jsonObject.getInt("id")) {
        updateWithJson(jsonObject)
    }

    /**
     * Needs an order that already has a positive server id; otherwise it throws before the variant
     * is recorded.
     */
    constructor(order: Order, variant: Variant, groupId: Int) : this(0) {
        //Order
        this.orderId = order.id.takeIf { it > 0 }
        if (this.orderId == null)
            throw Exception("Order not initialized on server")
        else
            this.variantId = variant.id

        //Price - starts at zero in the offer's currency
        variant.offer?.price?.let {
            // Only the currency fields are copied; the amount is filled in by updatePrices below.
            // If the offer has no price, price stays null and no total is kept.
            this.price = Money(
                inBaseUnit = 0.0,
                currencyIsoCode = it.currencyIsoCode,
                symbol = it.symbol,
                exponent = it.exponent
            )
        }

        //Price Groups
        priceGroups = variant.ageBands.filter { it.groupId == groupId }.associateTo(HashMap()) { it.id to (it.minCount ?: 0) }
        updatePrices()
    }

    /**
     * Merges the JSON into the current state rather than replacing it. Missing or non-positive
     * ids, an empty contact_detail, and absent age_bands keep the existing values.
     */
    fun updateWithJson(jsonObject: JSONObject) {
        id = jsonObject.optInt("id", id)

        //Order
        val orderId = jsonObject.optInt("order_id", 0)
        if (orderId > 0)
            this.orderId = orderId

        //Variant
        val variantId = jsonObject.optInt("variant_id", 0)
        if (variantId > 0)
            this.variantId = variantId

        //Price
        jsonObject.optJSONObject("price")?.let { this.price = Money(it) }

        //Contact Detail
        jsonObject.optJSONObject("contact_detail")?.also {
            if (it.length() > 0)
                contactDetail = ContactDetail(it)
        }

        //Selected Date
        jsonObject.optNullableString("date")?.let {
            selectedDate = it.toDate("yyyy-MM-dd")
        }

        //Pickup Location
        jsonObject.optString("pickup_location")?.let { pickUpLocation = it }

        //Age Band Groups
        val ageBandsJson = jsonObject.optJSONArray("age_bands")
        val ageBandsList = ageBandsJson?.asArrayList()
        priceGroups = if (ageBandsJson != null && ageBandsList != null)
            ageBandsList.associateTo(HashMap()) { it.optInt("age_band_id") to it.optInt("count") }
        else priceGroups

        //Booking Question Answers
        jsonObject.optJSONArray("booking_answers")?.let { answersJson ->
            bookingQuestionAnswers = (0..(answersJson.length() - 1)).associateTo(HashMap()) { i ->
                answersJson.getJSONObject(i).optInt("booking_question_id") to answersJson.getJSONObject(i).optString("answer")
            }
        }

        // The amount parsed from "price" is overwritten here by the sum computed from priceGroups,
        // so the age bands decide the total.
        updatePrices()
    }

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        // The amount is sent as inSubunit under price_cents, while incoming JSON is read as a
        // nested "price" object.
        this.price?.let { jsonObject.put("price_cents", it.inSubunit) }
        this.contactDetail?.let {
            jsonObject.putOpt("contact_detail", it.toJson())
        }
        val paxJson = JSONArray()
        travellers.forEach {
            paxJson.put(it.toJson())
        }
        jsonObject.putOpt("pax_information", paxJson)
        this.selectedDate?.let { jsonObject.putOpt("date", it.stringWithFormat("yyyy-MM-dd")) }
        jsonObject.putOpt("pickup_location", this.pickUpLocation)
        this.orderId?.let { jsonObject.put("order_id", it) }
        this.variantId?.let { jsonObject.put("variant_id", it) }
        jsonObject.put("age_bands", JSONArray(priceGroups.keys.map {
            JSONObject().put("age_band_id", it).put("count", priceGroups[it])
        }))
        jsonObject.put("booking_answers", JSONArray(bookingQuestionAnswers.map {
            JSONObject().put("booking_question_id", it.key).put("answer", it.value)
        }))

        return jsonObject
    }

    //region Missing Data
    var order: Order? = null
        get() = orderId?.let {
            // Looked up afresh on every read, so the result reflects the controller's current
            // data.
            OrderDataController.getOrderById(it)
        } ?: run { null }

    var variant: Variant? = null
        get() = variantId?.let {
            VariantDataController.getVariantById(it)
        } ?: run { null }

    var ageBands: List<AgeBand>? = null
        get() = priceGroups.keys.mapNotNull {
            AgeBandDataController.getAgeBandById(it)
        }


    //endregion

    //region Order Item Properties
    var orderId: Int? = null
    var variantId: Int? = null
    var price: Money? = null
    var bookingQuestionAnswers: HashMap<Int, String> = hashMapOf()
    var contactDetail: ContactDetail? = null

    var travellers: ArrayList<Traveller> = arrayListOf()
    var selectedDate: Date? = null
    var pickUpLocation: String? = null
    var priceGroups: HashMap<Int, Int> = hashMapOf()
        /**
         * Changed only by updateWithJson, the order constructor and updatePax, each of which then
         * reprices.
         */
        private set
    //endregion
}

/**
 * A count of 0 keeps the age band's key in the map, so it is still sent in toJson with count 0.
 */
fun OrderItem.updatePax(ageBand: AgeBand, count: Int) {
    this.priceGroups[ageBand.id] = count
    updatePrices()
}

/**
 * Sums price times count over the resolved age bands. For example, an adult band at 50.0 with
 * count 2 and a child band at 20.0 with count 1 gives 120.0. Bands with no price add 0, and
 * unresolved bands add nothing.
 */
private fun OrderItem.updatePrices() {
    this.price?.let {
        it.inBaseUnit = this.ageBands?.map { ageBand ->
            (ageBand.price?.inBaseUnit ?: 0.0) * (priceGroups[ageBand.id] ?: 0)
        }?.sum() ?: 0.0
    }
}
