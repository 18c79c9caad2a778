package com.melvonix.android.framework.volley

import com.android.volley.VolleyError

/**
 * Error of the REST layer. Keeps the Volley error, the HTTP status and the response body when the
 * failure came from the network.
 */
open class RequestError(
    message: String?,
    val volleyError: VolleyError? = null,
    val statusCode: Int? = null,
    val responseBody: String? = null
) : Exception(message, volleyError) {

    constructor(volleyError: VolleyError) : this(
        volleyError.message ?: volleyError.networkResponse?.let { "HTTP ${it.statusCode}" } ?: volleyError.javaClass.simpleName,
        volleyError,
        volleyError.networkResponse?.statusCode,
        volleyError.networkResponse?.data?.let { String(it) }
    )
}
