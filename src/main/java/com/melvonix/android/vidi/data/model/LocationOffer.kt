/*
 * Links a location to an offer through numeric ids parsed from JSON. The location and offer
 * getters resolve those ids through data controllers on every read instead of storing objects.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.extensions.getStringWithFallback
import com.melvonix.android.framework.extensions.toUTCDate
import com.melvonix.android.vidi.data.controller.LocationDataController
import com.melvonix.android.vidi.data.controller.OfferDataController
import org.json.JSONObject
import java.util.Date

data class LocationOffer(var id: String) {
    var updatedAt: Date? = null
    var createdAt: Date? = null
    var locationId: Int? = null
    var offerId: Int? = null
    var location: Location? = null
        get() {
            return locationId?.let { LocationDataController.getLocationById(it) }
        }
    var offer: Offer? = null
        get() {
            return offerId?.let { OfferDataController.getOfferById(it) }
        }

    companion object {
        private var DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    }

    /**
     * getString throws when id is missing, so parsing stops before updateWithJson runs.
     */
    constructor(jsonObject: JSONObject) : this(jsonObject.getString("id")) {
        updateWithJson(jsonObject)
    }

    private fun updateWithJson(jsonObject: JSONObject) {
        this.id = jsonObject.optString("id")
        this.createdAt = jsonObject.getStringWithFallback("created_at", "").toUTCDate(DATE_TIME_FORMAT)
        this.updatedAt = jsonObject.getStringWithFallback("updated_at", "").toUTCDate(DATE_TIME_FORMAT)
        // optInt returns 0 for an absent key, so after parsing both ids are non-null and each
        // getter performs a lookup, using 0 in that case.
        this.locationId = jsonObject.optInt("location_id")
        this.offerId = jsonObject.optInt("offer_id")
    }
}
