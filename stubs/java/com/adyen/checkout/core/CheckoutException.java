// Stand-in for the Adyen checkout SDK 2.x: an error of the checkout flow.
package com.adyen.checkout.core;

public class CheckoutException extends Exception {
    public CheckoutException(String message) {
        super(message);
    }
}
