/*
 * Wraps a Volley request whose response is the raw body bytes, passed unchanged to the caller's
 * listener. Caching is switched off at construction, so each request goes to the network, though
 * headers are still parsed into the response's cache entry.
 */
package com.melvonix.android.framework.volley

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser

class DownloadRequest(method: Int = Request.Method.GET,
        url: String,
        private val listener: Response.Listener<ByteArray>,
        errorListener: Response.ErrorListener) : Request<ByteArray>(method, url, errorListener) {

    init {
        setShouldCache(false)
    }

    override fun deliverResponse(response: ByteArray) {
        listener.onResponse(response)
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response))
    }
}
