// Stand-in for the Adyen checkout SDK 2.x: the outcome of a payment.
package com.adyen.checkout.core;

import com.adyen.checkout.core.model.PaymentResultCode;

import java.io.Serializable;

public final class PaymentResult implements Serializable {
    private final PaymentResultCode resultCode;

    PaymentResult(PaymentResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public PaymentResultCode getResultCode() {
        return resultCode;
    }
}
