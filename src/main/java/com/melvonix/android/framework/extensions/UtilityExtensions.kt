package com.melvonix.android.framework.extensions

import java.util.UUID
import org.json.JSONObject

/**
 * Returns null when the value is absent or is not a parseable UUID string.
 */
fun JSONObject.optNullableUUID(key: String = "uuid"): UUID? {
    val uuidString = getStringWithFallback(key)
    return try {
        UUID.fromString(uuidString)
    } catch (ex: IllegalArgumentException) {
        ex.printStackTrace()

        null
    }
}

fun JSONObject.getStringWithFallback(key: String, fallbackString: String = ""): String =
    optNullableString(key) ?: fallbackString

fun JSONObject.optNullableString(key: String): String? {
    val value = optString(key)
    // Blank values and the text "null", which optString gives for a JSON null, are treated as absent.
    return if (value.isNullOrBlank() || value == "null") null
    else value
}

fun JSONObject.optNullableDouble(key: String): Double? = optDouble(key).let { if(it.equals(Double.NaN)) null else it }
