// Stand-in for the Adyen checkout SDK 2.x: the parameters of a started payment.
package com.adyen.checkout.core;

public final class StartPaymentParameters {
    private final PaymentReference paymentReference;

    public StartPaymentParameters(PaymentReference paymentReference) {
        this.paymentReference = paymentReference;
    }

    public PaymentReference getPaymentReference() {
        return paymentReference;
    }
}
