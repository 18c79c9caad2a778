package com.melvonix.android.framework.volley

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A RequestError whose message is the error text of the server's JSON body, when there is one:
 * "message", "error" (a string or an object with "message"), or the first entry of "errors"
 * (an array of strings or of objects with "detail"/"title"/"message", or an object of field to
 * messages). Otherwise the wrapped error's message is kept.
 */
open class JsonRequestError(error: RequestError) : RequestError(
    messageFromBody(error.responseBody) ?: error.message,
    error.volleyError,
    error.statusCode,
    error.responseBody
) {

    private companion object {
        fun messageFromBody(body: String?): String? {
            val json = try {
                JSONObject(body ?: return null)
            } catch (e: JSONException) {
                return null
            }
            return textOf(json.opt("message")) ?: textOf(json.opt("error")) ?: textOf(json.opt("errors"))
        }

        fun textOf(value: Any?): String? = when (value) {
            is String -> value.takeIf { it.isNotBlank() }
            is JSONArray -> if (value.length() > 0) textOf(value.opt(0)) else null
            is JSONObject -> textOf(value.opt("detail")) ?: textOf(value.opt("title")) ?: textOf(value.opt("message"))
                ?: value.keys().asSequence().firstOrNull()?.let { key -> textOf(value.opt(key))?.let { "$key $it" } }
            else -> null
        }
    }
}
