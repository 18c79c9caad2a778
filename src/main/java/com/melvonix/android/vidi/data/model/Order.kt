/*
 * Holds one order's id, status and payment fields. The fields can be filled from JSON and written
 * back to JSON with the same keys. orderItems is fetched from OrderItemDataController on every
 * read. couponRedemption is neither read by updateWithJson nor written by toJson.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.extensions.optNullableString
import com.melvonix.android.vidi.data.controller.OrderItemDataController
import org.json.JSONObject

data class Order(var id: Int) {

    var status: String? = null
    var message: String? = null
    var paymentMethod: String? = null
    var paymentStatus: String? = null
    var bigMemberId: String? = null

    var orderItems: List<OrderItem> = mutableListOf<OrderItem>()
        get() = OrderItemDataController.getOrderItems(this)


    var couponRedemption: CouponRedemption? = null

    /**
     * getInt throws JSONException when id is missing or is not a number.
     */
    constructor(jsonObject: JSONObject) : this(jsonObject.getInt("id")) {
        updateWithJson(jsonObject)
    }

    /**
     * Every string field is overwritten, so a key missing from the new JSON clears the old value
     * to null. A missing id becomes 0.
     */
    fun updateWithJson(jsonObject: JSONObject) {
        this.id = jsonObject.optInt("id")

        this.status = jsonObject.optNullableString("status")
        this.message = jsonObject.optNullableString("message")
        this.paymentMethod = jsonObject.optNullableString("payment_method")
        this.paymentStatus = jsonObject.optNullableString("payment_status")
        this.bigMemberId = jsonObject.optNullableString("big_member_id")
    }

    /**
     * Null fields are left out rather than written as JSON null, so passing the result back
     * through updateWithJson leaves them null again. orderItems and couponRedemption are not
     * written.
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("id", this.id)

        if (this.status != null) {
            jsonObject.put("status", this.status!!)
        }
        if (this.message != null) {
            jsonObject.put("message", this.message!!)
        }
        if (this.paymentMethod != null) {
            jsonObject.put("payment_method", this.paymentMethod!!)
        }
        if (this.paymentStatus != null) {
            jsonObject.put("payment_status", this.paymentStatus!!)
        }
        if (this.bigMemberId != null) {
            jsonObject.put("big_member_id", this.bigMemberId!!)
        }

        return jsonObject
    }

}
