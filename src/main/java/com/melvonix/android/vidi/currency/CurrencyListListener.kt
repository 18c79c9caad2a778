/*
 * Lets a currency row report a tap to the fragment that hosts it.
 */
package com.melvonix.android.vidi.currency

import com.melvonix.android.vidi.data.model.Currency

interface CurrencyListListener {
    fun onCurrencyClick(currency: Currency)
}
