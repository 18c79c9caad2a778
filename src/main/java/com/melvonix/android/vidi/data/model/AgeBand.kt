/*
 * Builds an age band from a JSON object. The secondary constructor reads the name and id first,
 * then fills in the optional counts, ages, prices and ids. The linked variant is looked up through
 * VariantDataController each time it is read.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.extensions.getStringWithFallback
import com.melvonix.android.vidi.data.controller.VariantDataController
import org.json.JSONObject

data class AgeBand(
    var name: String,
    var id: Int) {

    /**
     * getInt throws if "id" is missing or not a number, so construction fails before any optional
     * field is read.
     */
    constructor(jsonObject: JSONObject): this(
        name = jsonObject.getStringWithFallback("name"),
        id = jsonObject.getInt("id")
    ) {
        updateWithJson(jsonObject)
    }

    var minCount: Int? = null
    var maxCount: Int? = null
    var ageFrom: Int? = null
    var ageTo: Int? = null
    var price: Money? = null
    var valuePrice: Money? = null
    var variantId: Int? = null
    /**
     * The getter never reads the stored field, and a null variantId gives null.
     */
    var variant: Variant? = null
    get() {
        variantId?.let {
            return VariantDataController.getVariantById(it)
        }
        return null
    }
    var groupId: Int = 0

    /**
     * optInt yields 0 for a missing key, so the count, age and id fields end up 0, not null. The
     * prices stay null when their object is absent.
     */
    private fun updateWithJson(jsonObject: JSONObject) {
        id = jsonObject.optInt("id")
        minCount = jsonObject.optInt("min_count")
        maxCount = jsonObject.optInt("max_count")
        ageFrom = jsonObject.optInt("age_from")
        ageTo = jsonObject.optInt("age_to")
        variantId = jsonObject.optInt("variant_id")
        groupId = jsonObject.optInt("group_id")
        val priceJson = jsonObject.optJSONObject("price")
        priceJson?.let {
            price = Money(it)
        }
        val valuePriceJson = jsonObject.optJSONObject("value_price")
        valuePriceJson?.let {
            valuePrice = Money(it)
        }
    }
}
