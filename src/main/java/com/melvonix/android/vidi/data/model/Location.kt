/*
 * Builds a location record from JSON and exposes its videos, offers and location offers through
 * getters that query data controllers on each read. The JSON constructor requires name and id,
 * then updateWithJson fills dates, address parts and coordinates. Equality and copy consider only
 * name and id.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.extensions.getStringWithFallback
import com.melvonix.android.framework.extensions.optNullableString
import com.melvonix.android.framework.extensions.toUTCDate
import com.melvonix.android.vidi.data.controller.LocationOfferDataController
import com.melvonix.android.vidi.data.controller.VideoDataController
import org.json.JSONObject
import java.util.Date

data class Location(var name: String,
                    var id: Int) {
    var state: String? = null
    var createdAt: Date? = null
    var country: String? = null
    var updatedAt: Date? = null
    var city: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    /**
     * The initial list is never returned: every read runs a fresh VideoDataController query, and
     * any assigned value is ignored.
     */
    var videos: List<Video> = arrayListOf()
        get() {
            return VideoDataController.getVideos(location = this)
        }
    var offers: List<Offer> = arrayListOf()
        get() {
            // Location offers whose offer lookup returns null are dropped, so this list can be
            // shorter than locationOffers.
            return LocationOfferDataController.getLocationOffers(location = this).mapNotNull { it.offer }
        }
    var locationOffers: List<LocationOffer> = arrayListOf()
        get() {
            return LocationOfferDataController.getLocationOffers(location = this)
        }

    companion object {
        private var DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    }

    constructor(jsonObject: JSONObject) : this(jsonObject.getStringWithFallback("name"),
                                               jsonObject.getInt("id")) {
        updateWithJson(jsonObject)
    }

    private fun updateWithJson(jsonObject: JSONObject) {
        this.id = jsonObject.optInt("id")
        this.updatedAt = jsonObject.getStringWithFallback("updated_at", "").toUTCDate(DATE_TIME_FORMAT)
        this.createdAt = jsonObject.getStringWithFallback("created_at", "").toUTCDate(DATE_TIME_FORMAT)
        this.country = jsonObject.optNullableString("country")
        this.state = jsonObject.optNullableString("state")
        this.city = jsonObject.optNullableString("city")
        // optDouble gives NaN, not null, for a missing key, and the keys here are latitude and
        // longitude rather than the lat and lng read by Destination.
        this.latitude = jsonObject.optDouble("latitude")
        this.longitude = jsonObject.optDouble("longitude")
    }
}
