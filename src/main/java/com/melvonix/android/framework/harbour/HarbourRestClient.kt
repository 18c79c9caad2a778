package com.melvonix.android.framework.harbour

import com.melvonix.android.framework.volley.JsonRequestError

/**
 * Harbour backend client. Only its callback type is in use: identity calls answer through it.
 */
class HarbourRestClient {

    interface ObjectRequestListener<T> {
        fun onComplete(result: T?, error: JsonRequestError?)
    }
}
