/*
 * Holds a currency amount in base units with its code, symbol and exponent, built directly or from
 * JSON, and derives a rounded subunit count and a display string.
 */
package com.melvonix.android.vidi.data.model

import android.annotation.SuppressLint
import org.json.JSONObject
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToLong

data class Money(
    var inBaseUnit: Double,                 // in_unit
    var currencyIsoCode: String = "usd",    // currency_id
    var symbol: String = "US$",             // currency_symbol
    var exponent: Int = 2                   // currency_exponent
) {

    /**
     * Only in_unit is required; missing optional keys give an empty string or 0 rather than the
     * primary defaults.
     */
    constructor(moneyData: JSONObject) : this(
        moneyData.getDouble("in_unit"),                             // in_unit
        moneyData.optString("currency_id"),                         // currency_id
        moneyData.optString("currency_symbol"),                     // currency_symbol
        moneyData.optInt("currency_exponent")                       // currency_exponent
    )

    /**
     * Scales by ten to the exponent and rounds, so 12.5 with exponent 2 gives 1250.
     */
    val inSubunit get() = (inBaseUnit * 10.0.pow((exponent * 1).toDouble())).roundToLong()

    @get:SuppressLint("DefaultLocale")
    val formatted: String get() {
        // Rounds half up to two places; the #0.## pattern then drops trailing zeros, so 5.0 with
        // symbol US$ shows as "US$ 5".
        val currencyUnit = BigDecimal(this.inBaseUnit).setScale(2, BigDecimal.ROUND_HALF_UP)
        return "$symbol ${
            NumberFormat.getNumberInstance(if (this.currencyIsoCode.lowercase() == "usd") Locale.US else Locale.getDefault())
                .apply {
                    (this as DecimalFormat).applyPattern("#0.##")
                }.format(currencyUnit)}"
    }
}
