package com.melvonix.android.framework.volley

import com.android.volley.Cache
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

/**
 * Fluent builder of one JSON request. The client's header map is read when the request is
 * dispatched, so headers the client sets after creating the builder still apply.
 */
class RequestBuilder(private val method: Int, private val url: String, private val clientHeaders: Map<String, String>) {

    enum class CachePolicy {
        /** Answers from the cached copy first (fromCache = true), then from the network. GET only. */
        CACHE_THEN_NETWORK,
        /** Network only; the response is not cached. */
        IGNORE_CACHE
    }

    interface OnResponseListener<T> {
        fun onSuccess(result: T, fromCache: Boolean)
        fun onError(error: RequestError)
    }

    private val urlParameters = ArrayList<Pair<String, String>>()
    private var body: ByteArray? = null
    private var contentType = "application/json; charset=utf-8"
    private var cachePolicy = CachePolicy.CACHE_THEN_NETWORK
    private var listener: OnResponseListener<JSONObject>? = null

    fun setBody(json: JSONObject): RequestBuilder = apply {
        body = json.toString().toByteArray()
        contentType = "application/json; charset=utf-8"
    }

    fun setMultipartFormData(multipartFormData: MultipartFormData): RequestBuilder = apply {
        body = multipartFormData.toByteArray()
        contentType = multipartFormData.contentType
    }

    fun setCachePolicy(cachePolicy: CachePolicy): RequestBuilder = apply { this.cachePolicy = cachePolicy }

    fun setResponseListener(listener: OnResponseListener<JSONObject>): RequestBuilder = apply { this.listener = listener }

    /** Appends a query parameter; the same key may be added several times (ids[]=1&ids[]=2). */
    fun putUrlParameter(key: String, value: String): RequestBuilder = apply { urlParameters.add(key to value) }

    fun dispatchIn(queue: RequestQueue): Request<*> {
        val query = urlParameters.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        }
        val fullUrl = if (query.isEmpty()) url else url + (if (url.contains('?')) "&" else "?") + query
        val request = JsonResponseRequest(fullUrl, HashMap(clientHeaders))
        request.setShouldCache(method == Request.Method.GET && cachePolicy == CachePolicy.CACHE_THEN_NETWORK)
        request.retryPolicy = DefaultRetryPolicy(TIMEOUT_MS, 0, 1f)
        return queue.add(request)
    }

    private inner class JsonResponseRequest(url: String, private val headers: Map<String, String>) :
        Request<Pair<JSONObject, Boolean>>(method, url, Response.ErrorListener { listener?.onError(RequestError(it)) }) {

        override fun getHeaders(): Map<String, String> = headers

        override fun getBodyContentType(): String = contentType

        override fun getBody(): ByteArray? = this@RequestBuilder.body

        override fun parseNetworkResponse(response: NetworkResponse): Response<Pair<JSONObject, Boolean>> {
            // Entries this class wrote carry a marker header; a 304 revalidation is a network answer.
            val fromCache = !response.notModified && response.headers?.containsKey(CACHED_HEADER) == true
            return try {
                val text = String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                Response.success(json to fromCache, if (fromCache) null else cacheEntry(response))
            } catch (e: JSONException) {
                Response.error(ParseError(e))
            }
        }

        override fun deliverResponse(response: Pair<JSONObject, Boolean>) {
            listener?.onSuccess(response.first, response.second)
        }
    }

    private companion object {
        const val CACHED_HEADER = "X-Request-Builder-Cached"
        const val TIMEOUT_MS = 30_000

        /** Kept unless the server says no-cache or no-store (no entry then), and always refreshed from the network. */
        fun cacheEntry(response: NetworkResponse) = if (HttpHeaderParser.parseCacheHeaders(response) == null) null else Cache.Entry().apply {
            data = response.data
            responseHeaders = (response.headers ?: emptyMap()) + (CACHED_HEADER to "true")
            softTtl = 0
            ttl = Long.MAX_VALUE
        }
    }
}
