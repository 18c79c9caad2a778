/*
 * Derives distances, upcoming dates, titles, prices and completeness checks from the travel
 * booking models. Offers give upcoming dates and per-date age band availability from their
 * variants' date data. Orders total their item prices less a coupon discount. Order items and
 * travellers are checked for filled answers and contact fields. The functions hold no shared state
 * and need no call order.
 */
package com.melvonix.android.vidi.data.extension

import android.content.Context
import android.location.Location
import com.melvonix.android.data.R
import com.melvonix.android.framework.extensions.isToday
import com.melvonix.android.framework.extensions.startOfDay
import com.melvonix.android.framework.extensions.stringWithFormat
import com.melvonix.android.vidi.data.model.AgeBand
import com.melvonix.android.vidi.data.model.ContactDetail
import com.melvonix.android.vidi.data.model.Money
import com.melvonix.android.vidi.data.model.Offer
import com.melvonix.android.vidi.data.model.Order
import com.melvonix.android.vidi.data.model.OrderItem
import com.melvonix.android.vidi.data.model.Traveller
import com.melvonix.android.vidi.data.model.Variant
import com.melvonix.android.vidi.data.model.Video
import com.google.android.gms.maps.model.LatLng
import java.util.Date
import java.util.Locale

/**
 * Returns metres between the video's location and the given point; a video with no location is
 * measured from latitude 0, longitude 0.
 */
fun Video.distanceFrom(latLng: LatLng): Float {
    val locationA = Location("TourApp").apply {
        latitude  = location?.latitude ?: 0.0
        longitude = location?.longitude ?: 0.0
    }

    val locationB = Location("TourApp").apply {
        latitude  = latLng.latitude
        longitude = latLng.longitude
    }

    return locationA.distanceTo(locationB)
}

// Derived from the offer id; assigned values are ignored.
var Offer.bookingUrl: String
    get() = "https://www.tourapp.example/offers/$id"
    set(value) {}

val Offer.availableDates: List<Date>
    get() {
        val today = Date().startOfDay()
        // Merges the dates of every variant and drops duplicates, then keeps today and any date
        // not before today's start, so a time earlier today still counts.
        return variants.flatMap { it.availableDateSet.toList() }.distinct().filter { date ->
            date.isToday() || !date.before(today)
        }
    }

val List<AgeBand>.firstAdultAgeBand: AgeBand?
    get() = firstOrNull { it.name.contains("Adult") }

val List<AgeBand>.adultAgeBands: List<AgeBand>
    get() = filter { it.name.contains("Adult") }

/**
 * Chooses a title from the pax limits. For example, min 2 and max 2 gives the single form with 2,
 * min 3 and max 0 gives the single form with 3, and min 1 and max 6 gives the range form.
 */
fun AgeBand.getTitleWithRangePax(context: Context): String =
    when {
        minCount    == maxCount                 -> context.getString(R.string.fragment_offer_date_picker_variant_title_single_with_pax, variant?.title, minCount)
        minCount    != 0 && maxCount == 0       -> context.getString(R.string.fragment_offer_date_picker_variant_title_single_with_pax, variant?.title, minCount)
        minCount    == 1 && maxCount == 0       -> name
        else                                    -> context.getString(R.string.fragment_offer_date_picker_variant_title_range_with_pax, variant?.title, minCount, maxCount)
    }

fun Offer.isAgeBandAvailableOn(ageBand: AgeBand, date : Date): Boolean {
    val availableVariants   = mutableListOf<Variant>()

    for (variant in this.variants) {
        // The variant's map is keyed by the "yyyy-MM" month and holds "dd" day strings; Locale.US
        // keeps both formats in ASCII digits so the lookups match.
        val isDateAvailable = variant.availableDates[date.stringWithFormat("yyyy-MM", Locale.US)]?.contains(date.stringWithFormat("dd", Locale.US)) ?: false
        if (isDateAvailable) {
            availableVariants.add(variant)
        }
    }

    // True only when the given band's id matches an adult band of some variant open on that date.
    return availableVariants.flatMap { it.ageBands.adultAgeBands }.firstOrNull { it.id == ageBand.id } != null
}

// Computed from the order items; assigned values are ignored.
var Order.totalPrice: Money?
    get() {
        // The first item's price supplies the currency, symbol and exponent; with no items, or a
        // null first price, the total is null. Items of 50 and 30 with a 10 discount give 70.
        val oldPrice    = orderItems.firstOrNull()?.price
        val totalPrice  = orderItems.sumByDouble { (it.price?.inBaseUnit ?: 0.0) }
        val discount    = couponRedemption?.discountPrice?.inBaseUnit ?: 0.0

        return if (oldPrice != null) {
            Money(totalPrice - discount, oldPrice.currencyIsoCode, oldPrice.symbol, oldPrice.exponent)
        } else null
    }
    set(value) {}

val OrderItem.formattedSelectedAgeBands: String
    get() {
        val ageBands    = ageBands ?: emptyList()
        // Keeps bands whose priceGroups count is positive, sorted case-insensitively, e.g. "2
        // Adult, 1 Child".
        return ageBands.filter { (priceGroups[it.id] ?: 0) > 0 }
                       .sortedBy { it.name.toLowerCase() }
                       .joinToString(", ") { "${priceGroups[it.id] ?: 0} ${it.name}" }
    }

val OrderItem.isBookingQuestionsFilled: Boolean
    get() {
        val bookingQuestions = variant?.bookingQuestions

        return when {
            // A null variant gives a null size, which never equals the answer count, so the result
            // is false.
            bookingQuestions?.size != bookingQuestionAnswers.size -> false
            variant?.requiresPickUp == true                       -> !pickUpLocation.isNullOrBlank()
            else                                                  -> true
        }
    }

fun List<Traveller>.isTravellersContactInformationFilled(): Boolean {
    for (traveller in this) {
        // A traveller without a contact detail ends the check with false; an empty list returns
        // true.
        if ((traveller.contactDetail ?: return false).isContactInformationFilled(traveller.isLeadTraveller).not()) {
            return false
        }
    }

    return true
}

fun ContactDetail.isContactInformationFilled(isLeadTraveller: Boolean): Boolean {
    // Every traveller needs a first and last name; the lead traveller also needs an email, a
    // country code and a phone number.
    if (firstName.isNullOrEmpty() || lastName.isNullOrEmpty()) return false
    if (isLeadTraveller)
    {
        return !email.isNullOrEmpty() && !countryCode.isNullOrEmpty() && !phoneNumber.isNullOrEmpty()
    }

    return true
}
