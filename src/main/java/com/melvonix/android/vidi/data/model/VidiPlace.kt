/*
 * Holds a chosen place as a Serializable value and writes it to a flat JSON object, adding
 * latitude and longitude only when latLng is set. A JSONException is printed and makes the result
 * null.
 */
package com.melvonix.android.vidi.data.model

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

data class VidiPlace(val id: String, val name: String, val address: String, val latLng: LatLng? = null) : Serializable {

    // region Method

    fun toJson(): JSONObject? {
        try {
            val json = JSONObject()
            json.put("id", id)
            json.put("name", name)
            json.put("address", address)

            if (latLng != null) {
                // JSONObject.put rejects NaN or infinite doubles with a JSONException, which the
                // catch below handles.
                json.put("latitude", latLng.latitude)
                json.put("longitude", latLng.longitude)
            }

            return json
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }

    // endregion
}
