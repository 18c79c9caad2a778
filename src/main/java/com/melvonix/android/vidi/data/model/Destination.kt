/*
 * Builds a destination record from a JSON object: the JSON constructor reads the required name and
 * id, then updateWithJson fills the optional fields. Images accept either a nested file object or
 * a plain string, and the nested form wins. As a data class, its equality, hashCode and copy cover
 * only name and id, and copy leaves the body properties at their defaults.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.extensions.getStringWithFallback
import com.melvonix.android.framework.extensions.optNullableString
import com.melvonix.android.framework.extensions.toUTCDate
import org.json.JSONObject
import java.util.Date

data class Destination(var name: String,
                       var id: Int) {
    var geoLevel: String? = null
    var updatedAt: Date? = null
    var country: String? = null
    var countryName: String? = null
    var createdAt: Date? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var squareThumbnail: RemoteFile? = null
    var headerImage: RemoteFile? = null
    var greeting: String? = null

    companion object {
        private var DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    }

    /**
     * getInt throws a JSONException when id is missing or not numeric, so such JSON never yields a
     * Destination and the later optInt re-reads the same value.
     */
    constructor(jsonObject: JSONObject) : this(jsonObject.getStringWithFallback("name"),
                                               jsonObject.getInt("id")) {
        updateWithJson(jsonObject)
    }

    private fun updateWithJson(jsonObject: JSONObject) {
        this.id = jsonObject.optInt("id")
        this.country = jsonObject.optNullableString("country")
        this.countryName = jsonObject.optNullableString("country_name")
        this.greeting = jsonObject.optNullableString("greeting")
        this.geoLevel = jsonObject.optNullableString("geo_level")
        // A nested files_by_header_image object takes precedence over a header_image string, and
        // with neither present the image is set to null.
        if (jsonObject.optJSONObject("files_by_header_image") != null) {
            this.headerImage = RemoteFile(jsonObject.getJSONObject("files_by_header_image"))
        } else if (jsonObject.optNullableString("header_image") != null) {
            this.headerImage = RemoteFile(jsonObject.getString("header_image"))
        } else {
            this.headerImage = null
        }
        if (jsonObject.optJSONObject("files_by_square_thumbnail") != null) {
            this.squareThumbnail = RemoteFile(jsonObject.getJSONObject("files_by_square_thumbnail"))
        } else if (jsonObject.optNullableString("square_thumbnail") != null) {
            this.squareThumbnail = RemoteFile(jsonObject.getString("square_thumbnail"))
        } else {
            this.squareThumbnail = null
        }
        // optDouble yields NaN rather than null when lat or lng is absent, so both coordinates are
        // non-null after parsing.
        this.latitude = jsonObject.optDouble("lat")
        this.longitude = jsonObject.optDouble("lng")
        this.createdAt = jsonObject.getStringWithFallback("created_at", "").toUTCDate(DATE_TIME_FORMAT)
        this.updatedAt = jsonObject.getStringWithFallback("updated_at", "").toUTCDate(DATE_TIME_FORMAT)
    }
}
