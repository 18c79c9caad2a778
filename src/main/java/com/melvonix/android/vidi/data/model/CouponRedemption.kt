/*
 * Holds one coupon redemption read from a JSON object: the constructor splits the id into order
 * and payment ids and reads three nested price objects into Money. toJson goes the other way and
 * builds a request body holding only the order id and coupon code, wrapped under "coupon".
 */
package com.melvonix.android.vidi.data.model

import org.json.JSONObject

data class CouponRedemption(
    var id: String? = null,
    var couponCode: String? = null
) {

    var orderId: String? = null
    var paymentId: String? = null
    var status: Int? = null

    var price: Money? = null
    var discountPrice: Money? = null
    var totalPrice: Money? = null

    constructor(jsonObject: JSONObject) : this(jsonObject.optString("id"), jsonObject.optString("coupon_code")) {
        // The id holds the order id and the payment id, joined by "-"
        var split = id?.split("-") ?: listOf()
        // With id "12-34" this gives orderId "12" and paymentId "34". The id must contain a "-"
        // for index 1 to exist, and any parts after the second are dropped.
        orderId = split[0]
        paymentId = split[1]

        status = jsonObject.optInt("status")

        // getJSONObject throws JSONException when the key is missing, unlike the opt calls above,
        // so all three price objects are required.
        var priceObject = jsonObject.getJSONObject("price_cents")
        price = Money(priceObject)

        var discountPriceObject = jsonObject.getJSONObject("discount_amount_cents")
        discountPrice = Money(discountPriceObject)

        var totalPriceObject = jsonObject.getJSONObject("total_price_cents")
        totalPrice = Money(totalPriceObject)
    }

    fun toJson() = JSONObject()
        .put("coupon", JSONObject().apply {
            // putOpt skips null values, so an unset order id or coupon code is left out of the
            // body.
            putOpt("order_id", orderId)
            putOpt("coupon_code", couponCode)
        })
}
