// Stand-in for the Adyen checkout SDK 2.x: receives the parameters of a started payment.
package com.adyen.checkout.core.handler;

import com.adyen.checkout.core.StartPaymentParameters;

public interface StartPaymentParametersHandler extends ErrorHandler {
    void onPaymentInitialized(StartPaymentParameters startPaymentParameters);
}
