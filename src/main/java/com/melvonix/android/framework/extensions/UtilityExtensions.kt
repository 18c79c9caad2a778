package com.melvonix.android.framework.extensions

import java.util.UUID
import org.json.JSONObject

/**
 * Returns null when the value is absent or is not a parseable UUID string.
 */
fun JSONObject.optNullableUUID(key: String = "uuid"): UUID? {
    val s = getStringWithFallback(key)
    return try {
        UUID.fromString(s)
    } catch (ex: IllegalArgumentException) {
        ex.printStackTrace()

        null
    }
}

fun JSONObject.getStringWithFallback(key: String, fallbackString: String = ""): String =
    optNullableString(key) ?: fallbackString

fun JSONObject.optNullableString(key: String): String? {
    val value = optString(key)
    // Blank values and any value containing "null" anywhere are treated as absent.
    return if (value.isNullOrBlank() || value.contains("null")) null
    else value
}

fun JSONObject.optNullableDouble(key: String): Double? = optDouble(key).let { if(it.equals(Double.NaN)) null else it }
