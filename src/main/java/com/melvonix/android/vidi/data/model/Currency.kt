/*
 * Describes a currency's formatting rules and payment support, built field by field from a JSON
 * object with snake_case keys. Each value is read with a getter that throws JSONException when its
 * key is missing or has the wrong type, so a partial object fails construction instead of falling
 * back to defaults.
 */
package com.melvonix.android.vidi.data.model

import org.json.JSONObject

data class Currency(
    var code: String,
    var name: String,
    var symbol: String,
    var subunit: String,
    var subunitToUnit: Long,
    var exponent: Int,
    var symbolFirst: Boolean,
    var decimalMark: String,
    var thousandsSeparator: String,
    var format: String,
    var valueForOneUsd: Long,
    var hasPaymentSupport: Boolean,
    var hasPaypalSupport: Boolean,
    var hasMolpaySupport: Boolean
) {

    /**
     * Arguments are passed by position in primary constructor order, so a new key must be added at
     * its field's position.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("code"),
        jsonObject.getString("name"),
        jsonObject.getString("symbol"),
        jsonObject.getString("subunit"),
        jsonObject.getLong("subunit_to_unit"),
        jsonObject.getInt("exponent"),
        jsonObject.getBoolean("symbol_first"),
        jsonObject.getString("decimal_mark"),
        jsonObject.getString("thousands_separator"),
        jsonObject.getString("format"),
        jsonObject.getLong("value_for_one_usd"),
        jsonObject.getBoolean("has_payment_support"),
        jsonObject.getBoolean("has_paypal_support"),
        jsonObject.getBoolean("has_molpay_support")
    )
}
