// Stand-in for the Adyen checkout SDK 2.x: what the app sends its server to set up a payment session.
package com.adyen.checkout.ui;

public final class CheckoutSetupParameters {
    private final String sdkToken;

    CheckoutSetupParameters(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public String getSdkToken() {
        return sdkToken;
    }
}
