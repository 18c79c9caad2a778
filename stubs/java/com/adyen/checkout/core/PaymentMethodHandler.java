// Stand-in for the Adyen checkout SDK 2.x: takes the shopper through the payment page, which
// returns to the app at its return URL with a payload naming the payment session.
package com.adyen.checkout.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PaymentMethodHandler {
    /** The return URL the app sends with its payments. */
    private static final String RETURN_URL = "vidi://checkout";
    private static final String EXTRA_PAYMENT_RESULT = "com.adyen.checkout.PaymentResult";

    private final PaymentReference paymentReference;

    public PaymentMethodHandler(PaymentReference paymentReference) {
        this.paymentReference = paymentReference;
    }

    public void handlePaymentMethodDetails(Activity activity, int requestCode) {
        Uri redirect = Uri.parse(RETURN_URL).buildUpon().appendQueryParameter("payload", paymentReference.paymentSession).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, redirect).setPackage(activity.getPackageName()));
    }

    public static final class Util {
        public static PaymentResult getPaymentResult(Intent data) {
            return data == null ? null : (PaymentResult) data.getSerializableExtra(EXTRA_PAYMENT_RESULT);
        }
    }
}
