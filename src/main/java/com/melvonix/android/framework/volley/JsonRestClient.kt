package com.melvonix.android.framework.volley

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import java.io.File

/**
 * Volley based JSON REST client. Requests go to "getBaseUrl()/path" with the client's headers.
 */
abstract class JsonRestClient(context: Context) {

    val context: Context = context.applicationContext ?: context

    /** Built as Volley.newRequestQueue does, without its reference to the removed Apache HTTP client. */
    val requestQueue: RequestQueue by lazy {
        RequestQueue(DiskBasedCache(File(this.context.cacheDir, "volley")), BasicNetwork(HurlStack())).apply { start() }
    }

    private val headers = HashMap<String, String>()

    abstract fun getBaseUrl(): String

    /** Called for every new builder; subclasses set their headers here. */
    open fun onCreateRequestBuilder(builder: RequestBuilder) {}

    /** A null value removes the header. */
    fun putHeader(name: String, value: String?) {
        if (value == null) headers.remove(name) else headers[name] = value
    }

    fun removeHeader(name: String) {
        headers.remove(name)
    }

    fun GET(context: Context, path: String) = newRequestBuilder(Request.Method.GET, path)

    fun POST(context: Context, path: String) = newRequestBuilder(Request.Method.POST, path)

    fun PUT(context: Context, path: String) = newRequestBuilder(Request.Method.PUT, path)

    fun DELETE(context: Context, path: String) = newRequestBuilder(Request.Method.DELETE, path)

    private fun newRequestBuilder(method: Int, path: String): RequestBuilder {
        val builder = RequestBuilder(method, getBaseUrl() + "/" + path, headers)
        onCreateRequestBuilder(builder)
        return builder
    }
}
