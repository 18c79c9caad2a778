// Stand-in for the Adyen checkout SDK 2.x: a reference to a payment session, which hands out its PaymentHandler.
package com.adyen.checkout.core;

import android.app.Activity;

public final class PaymentReference {
    final String paymentSession;
    private PaymentHandler paymentHandler;

    public PaymentReference(String paymentSession) {
        this.paymentSession = paymentSession;
    }

    public PaymentHandler getPaymentHandler(Activity activity) {
        if (paymentHandler == null) {
            paymentHandler = new PaymentHandler(this);
        }
        return paymentHandler;
    }
}
