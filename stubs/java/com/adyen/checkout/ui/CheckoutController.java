// Stand-in for the Adyen checkout SDK 2.x: starts a payment and turns the server's payment session
// into a payment reference.
package com.adyen.checkout.ui;

import android.app.Activity;

import com.adyen.checkout.core.CheckoutException;
import com.adyen.checkout.core.PaymentMethodHandler;
import com.adyen.checkout.core.PaymentReference;
import com.adyen.checkout.core.StartPaymentParameters;
import com.adyen.checkout.core.handler.StartPaymentParametersHandler;

import java.util.UUID;

public final class CheckoutController {
    private CheckoutController() {
    }

    public static void startPayment(Activity activity, CheckoutSetupParametersHandler handler) {
        handler.onRequestPaymentSession(new CheckoutSetupParameters("sdk-" + UUID.randomUUID()));
    }

    public static void handlePaymentSessionResponse(Activity activity, String paymentSession, StartPaymentParametersHandler handler) {
        // This stub only rejects an empty session, while the SDK also decodes the session the
        // server returned and reports one it cannot read through onError.
        if (paymentSession.isEmpty()) {
            handler.onError(new CheckoutException("The payment session is empty"));
            return;
        }
        handler.onPaymentInitialized(new StartPaymentParameters(new PaymentReference(paymentSession)));
    }

    public static PaymentMethodHandler getCheckoutHandler(StartPaymentParameters startPaymentParameters) {
        return new PaymentMethodHandler(startPaymentParameters.getPaymentReference());
    }
}
