package com.melvonix.android.vidi.data.extension

import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns the JSON object under the "data" key if it exists, or this object otherwise.
 */
fun JSONObject.apiPrimaryData(): JSONObject {
    return optJSONObject("data") ?: this
}

/**
 * Returns the JSON object under the "data" -> "attributes" key if both keys exist, or an empty JSON
 * object otherwise.
 */
fun JSONObject.apiAttributes(): JSONObject {
    return apiPrimaryData().optJSONObject("attributes") ?: JSONObject()
}

/**
 * Returns the JSON array under the "data" -> "relationships" -> `name` -> "data" if all keys exist,
 * or an empty JSON array otherwise.
 */
fun JSONObject.apiRelationships(name: String): JSONArray {
    return apiPrimaryData()
        .optJSONObject("relationships")
        ?.optJSONObject(name)
        ?.optJSONArray("data")
        ?: JSONArray()
}

/**
 * Helper extension to convert a [JSONArray] to a [List] of [JSONObject`s][JSONObject].
 */
fun JSONArray.asArrayList(): List<JSONObject> =
    ArrayList<JSONObject>().apply {
        for (i in 0 until length()) {
            // Throws JSONException if an element is not an object.
            add(this@asArrayList.getJSONObject(i))
        }
    }

/**
 * Returns the JSON array matching the relationships specified for this object, or an empty JSON
 * array if this object has no included data.
 */
fun JSONObject.apiIncludedData(relationships: JSONArray): JSONArray {
    val included = optJSONArray("included")

    // Helper list to aid in relationship searching.
    val includedList = included?.asArrayList()

    // Output follows the order of relationships; without an "included" key the null list gives an
    // empty array.
    return JSONArray(
        includedList?.let { list ->
            relationships.asArrayList().map { relationship ->
                list.first { it.getString("type") == relationship.getString("type") && it["id"] == relationship["id"] }
            }
        }
    )
}
