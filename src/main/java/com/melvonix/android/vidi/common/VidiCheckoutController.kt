package com.melvonix.android.vidi.common

import com.adyen.checkout.core.PaymentReference

/**
 * Keeps the pending payment while the shopper is away in the payment flow, so the result that
 * comes back to OfferActivity can be matched to it.
 */
object VidiCheckoutController {

    var paymentReference: PaymentReference? = null
}
