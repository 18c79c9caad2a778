// Stand-in for the Adyen checkout SDK 2.x: asked for a payment session.
package com.adyen.checkout.ui;

import com.adyen.checkout.core.handler.ErrorHandler;

public interface CheckoutSetupParametersHandler extends ErrorHandler {
    void onRequestPaymentSession(CheckoutSetupParameters checkoutSetupParameters);
}
