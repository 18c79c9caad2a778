/*
 * Holds one offer parsed from a JSON object: the secondary constructor reads title and id, then
 * updateWithJson fills the image, the text fields, the money values, the joined text blocks, the
 * dates and the category id. The category, videos, locations, locationOffers and variants getters
 * ask the data controllers on every read, using this offer or its categoryId. So a value assigned
 * to one of these properties is never returned. departureInfo is built from three departure
 * fields, so it has to be computed after those fields are parsed.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.extensions.getStringWithFallback
import com.melvonix.android.framework.extensions.optNullableString
import com.melvonix.android.framework.extensions.toUTCDate
import com.melvonix.android.vidi.data.controller.CategoryVidiDataController
import com.melvonix.android.vidi.data.controller.LocationOfferDataController
import com.melvonix.android.vidi.data.controller.VariantDataController
import com.melvonix.android.vidi.data.controller.VideoDataController
import org.json.JSONObject
import java.util.Date

data class Offer(
    var title: String,
    var id: Int
) {
    companion object {

        /**
         * Pattern passed to toUTCDate when parsing created_at and updated_at.
         */
        private var DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"

    }

    var image: RemoteFile? = null
    var imageUrl: String? = null
    var description: String? = null
    var summary: String? = null
    var price: Money? = null
    var valuePrice: Money? = null
    var savings: Money? = null
    var confirmationType: String? = null
    var cancellationType: String? = null
    var voucherRequirements: String? = null
    var highlights: String? = null
    var departureTime: String? = null
    var departureTimeComments: String? = null
    var departurePoint: String? = null
    var durationInWords: String? = null
    var createdAt: Date? = null
    var updatedAt: Date? = null
    var inclusions: String? = null
    var exclusions: String? = null
    var departureInfo: String? = null
    var additionalInfo: String? = null

    var categoryId: Int? = null

    // Always resolved from categoryId; the stored value is not read back
    var category: CategoryVidi? = null
        get() = this.categoryId?.let { CategoryVidiDataController.getCategoryVidiById(it) }

    /**
     * Each read asks VideoDataController for this offer's videos. The initial list and any
     * assigned list are ignored.
     */
    var videos: List<Video> = mutableListOf<Video>()
        get() = VideoDataController.getVideos(offer = this)

    /**
     * Uses the same lookup as locationOffers and keeps only entries whose location is non-null.
     */
    var locations: List<Location> = mutableListOf<Location>()
        get() = LocationOfferDataController.getLocationOffers(offer = this).mapNotNull{ it.location }

    var locationOffers: List<LocationOffer> = mutableListOf<LocationOffer>()
        get() = LocationOfferDataController.getLocationOffers(offer = this)

    var variants: List<Variant> = mutableListOf<Variant>()
        get() = VariantDataController.getVariants(this)

    /**
     * getInt throws JSONException when id is missing or is not a number, so no Offer is built from
     * such an object.
     */
    constructor(jsonObject: JSONObject) : this(jsonObject.getStringWithFallback("title"), jsonObject.getInt("id")) {
        updateWithJson(jsonObject)
    }

    private fun updateWithJson(jsonObject: JSONObject) {
        // Repeats the id read in the constructor. Here optInt would give 0 for a missing id.
        this.id = jsonObject.optInt("id")
        // The image is chosen in this order: a nested files_by_image object first, then a plain
        // image string, otherwise null.
        if (jsonObject.optJSONObject("files_by_image") != null) {
            val jsonObjectImage = jsonObject.getJSONObject("files_by_image")
            this.image = RemoteFile(jsonObjectImage)
        } else if (jsonObject.optNullableString("image") != null) {
            this.image = RemoteFile(jsonObject.getString("image"))
        } else {
            this.image = null
        }

        this.imageUrl = jsonObject.optNullableString("image_url")
        this.description = jsonObject.optNullableString("description")
        this.summary = jsonObject.optNullableString("summary")
        this.confirmationType = jsonObject.optNullableString("confirmation_type")
        this.cancellationType = jsonObject.optNullableString("cancellation_type")
        this.voucherRequirements = jsonObject.optNullableString("voucher_requirements")
        this.highlights = jsonObject.optNullableString("highlights")
        this.departureTime = jsonObject.optNullableString("departure_time")
        this.departurePoint = jsonObject.optNullableString("departure_point")
        this.departureTimeComments = jsonObject.optNullableString("departure_time_comments")
        this.durationInWords = jsonObject.optNullableString("duration_in_words")
        // Each Money field is set only when its object is present. Otherwise it keeps its current
        // value, which is null right after construction.
        val priceObject = jsonObject.optJSONObject("price")
        if (priceObject != null) {
            this.price = Money(priceObject)
        }
        val valuePriceObject = jsonObject.optJSONObject("value_price")
        if (valuePriceObject != null) {
            this.valuePrice = Money(valuePriceObject)
        }
        val savingsObject = jsonObject.optJSONObject("savings")
        if (savingsObject != null) {
            this.savings = Money(savingsObject)
        }

        // getJSONArray throws when inclusions, exclusions or additional_info is missing, so all
        // three keys must be present. Each element is cast to String, and a non-string element
        // throws ClassCastException. For example, ["A","B"] joins to "A\n\nB", and an empty array
        // gives an empty string rather than null.
        var jsonArrayStrings = mutableListOf<String>()
        for (inclusionIndex in 0 until jsonObject.getJSONArray("inclusions").length()) {
            jsonArrayStrings.add(jsonObject.getJSONArray("inclusions").get(inclusionIndex) as String)
        }
        this.inclusions = jsonArrayStrings.joinToString("\n\n")

        jsonArrayStrings = mutableListOf<String>()
        for (exclusionIndex in 0 until jsonObject.getJSONArray("exclusions").length()) {
            jsonArrayStrings.add(jsonObject.getJSONArray("exclusions").get(exclusionIndex) as String)
        }
        this.exclusions = jsonArrayStrings.joinToString("\n\n")

        jsonArrayStrings = mutableListOf<String>()
        for (additionalInfoIndex in 0 until jsonObject.getJSONArray("additional_info").length()) {
            jsonArrayStrings.add(jsonObject.getJSONArray("additional_info").get(additionalInfoIndex) as String)
        }
        this.additionalInfo = jsonArrayStrings.joinToString("\n\n")

        jsonArrayStrings = mutableListOf<String>()
        // Collects departure time, departure point and departure comments in that order, skipping
        // nulls. For example, time "9:00" with no point and comment "Be early" gives "9:00\n\nBe
        // early". If all three are null, the result is an empty string.
        if (this.departureTime != null) {
            jsonArrayStrings.add(this.departureTime!!)
        }
        if (this.departurePoint != null) {
            jsonArrayStrings.add(this.departurePoint!!)
        }
        if (this.departureTimeComments != null) {
            jsonArrayStrings.add(this.departureTimeComments!!)
        }
        this.departureInfo = jsonArrayStrings.joinToString("\n\n")

        // A missing date key becomes an empty string before toUTCDate is called.
        this.createdAt = jsonObject.getStringWithFallback("created_at", "").toUTCDate(DATE_TIME_FORMAT)
        this.updatedAt = jsonObject.getStringWithFallback("updated_at", "").toUTCDate(DATE_TIME_FORMAT)
        // optInt gives 0 when category_id is missing, so categoryId is then 0 rather than null,
        // and the category getter looks up id 0.
        this.categoryId = jsonObject.optInt("category_id")
    }
}
