// Stand-in for the Adyen checkout SDK 2.x. There is no payment service on this host: the payment
// page answers "refused" (billing answers unpaid). Only tests set another answer.
package com.adyen.checkout.core;

import android.app.Activity;
import android.net.Uri;

import com.adyen.checkout.core.handler.ErrorHandler;
import com.adyen.checkout.core.model.PaymentResultCode;

public final class PaymentHandler {
    /** The payment page's answer; main code never sets it. */
    public static PaymentResultCode answer = PaymentResultCode.REFUSED;

    private final PaymentReference paymentReference;
    private final Observable<PaymentResult> paymentResultObservable = new Observable<>();
    private ErrorHandler errorHandler;

    PaymentHandler(PaymentReference paymentReference) {
        this.paymentReference = paymentReference;
    }

    public Observable<PaymentResult> getPaymentResultObservable() {
        return paymentResultObservable;
    }

    public void setErrorHandler(Activity activity, ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /** The shopper is back from the payment page: its payload names the session paid for. */
    public void handleRedirectResult(Uri redirectResult) {
        if (!paymentReference.paymentSession.equals(redirectResult.getQueryParameter("payload"))) {
            if (errorHandler != null) {
                errorHandler.onError(new CheckoutException("The redirect does not belong to this payment"));
            }
            return;
        }
        paymentResultObservable.setValue(new PaymentResult(answer));
    }
}
