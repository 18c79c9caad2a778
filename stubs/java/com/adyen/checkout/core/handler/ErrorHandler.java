// Stand-in for the Adyen checkout SDK 2.x: receives checkout errors.
package com.adyen.checkout.core.handler;

import com.adyen.checkout.core.CheckoutException;

public interface ErrorHandler {
    void onError(CheckoutException error);
}
