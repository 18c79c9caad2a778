// Stand-in for the Adyen checkout SDK 2.x: the outcome codes of a payment.
package com.adyen.checkout.core.model;

public enum PaymentResultCode {
    AUTHORIZED, RECEIVED, REFUSED, ERROR
}
