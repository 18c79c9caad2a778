/*
 * Turns incoming deep links into calls on a DeepLinkListener, from either an Android Intent URI or
 * a JSON object of referring parameters. Both entry points read the link's kind and its values,
 * then forward them through small private load helpers to the matching listener method. Each call
 * to an entry point ends in exactly one listener callback: a specific received method when the
 * link resolves, or onComplete when it doesn't. The object holds no state of its own; it only
 * reads VidiAccountController.userProfile when handling referrals.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Intent
import com.melvonix.android.framework.extensions.optNullableString
import org.json.JSONObject

object DeepLinkingController {
    /**
     * Callers get exactly one of these methods per call to openAppDeepLink or openBranchDeepLink,
     * and onComplete is the fallback for any link that isn't recognized or complete.
     */
    interface DeepLinkListener {
        fun onReferralDeepLinkReceived(touristlyId: Int)
        fun onVideosDeepLinkReceived(videoIds: ArrayList<Int>)
        fun onOfferDeepLinkReceived(offerId: Int)
        fun onDestinationDeepLinkReceived(destinationName: String, searchRadiusInMeters: Double, longitude: Double, latitude: Double)
        fun onComplete()
    }

    /**
     * The names are compared against the upper-cased "~feature" value, so "referral" and
     * "Referral" both match REFERRAL.
     */
    enum class Feature {
        REFERRAL, MARKETING
    }
    
    /**
     * The URI host chooses the kind of link, and the last path segment carries its id. For
     * example, a URI with host "video" and path /42 leads to onVideosDeepLinkReceived([42]), while
     * /abc fails toIntOrNull and only onComplete is called.
     */
    fun openAppDeepLink(intent: Intent, listener: DeepLinkListener) {
        // Requires the intent to carry a data URI, because every read here uses !!.
        val host = intent.data!!.host
        val id = intent.data!!.lastPathSegment

        // The video and offer links expect the last path segment to be an integer id; without one
        // only onComplete is called.
        when(host) {
            "video" -> id?.toIntOrNull()?.let { loadVideos(it, listener) } ?: listener.onComplete()
            "offer" -> id?.toIntOrNull()?.let { loadOffer(it, listener) } ?: listener.onComplete()
            "destination" -> {
                val destinationName = intent.data!!.getQueryParameter("destination_name")
                val searchRadiusInMeters = intent.data!!.getQueryParameter("search_radius_meters")
                val longitude = intent.data!!.getQueryParameter("longitude")
                val latitude = intent.data!!.getQueryParameter("latitude")
                // All four query parameters must be present and non-blank before the radius and
                // coordinates are parsed as doubles.
                if (destinationName.isNullOrBlank() || searchRadiusInMeters.isNullOrBlank() || longitude.isNullOrBlank() || latitude.isNullOrBlank()) {
                    listener.onComplete()
                } else {
                    loadDestination(destinationName, searchRadiusInMeters.toDouble(), longitude.toDouble(), latitude.toDouble(), listener)
                }
            }
            else -> listener.onComplete()
        }
    }

    /**
     * MARKETING links are checked in a fixed order, video_id first, then offer_id, then
     * destination_name, so the first key present decides the callback.
     */
    fun openBranchDeepLink(referringParams: JSONObject, listener: DeepLinkListener) {
        val feature = referringParams.optString("~feature")?.toUpperCase()
        when(feature) {
            Feature.REFERRAL.name -> {
                val touristlyId = referringParams.optNullableString("user_id")
                // A referral is forwarded only when user_id exists and the account controller
                // holds a non-null userProfile; otherwise only onComplete is called.
                if (touristlyId != null && VidiAccountController.userProfile != null) {
                    loadReferral(touristlyId.toInt(), listener)
                } else {
                    listener.onComplete()
                }
            }
            Feature.MARKETING.name -> {
                val videoId = referringParams.optNullableString("video_id")
                if (videoId != null) {
                    loadVideos(videoId.toInt(), listener)
                } else {
                    val offerId = referringParams.optNullableString("offer_id")
                    if (offerId != null) {
                        loadOffer(offerId.toInt(), listener)
                    } else {
                        val destinationName = referringParams.optNullableString("destination_name")
                        // Here destination_name only has to be non-null, unlike the app-link path,
                        // which also rejects a blank name.
                        if (destinationName != null) {
                            val searchRadiusInMeters = referringParams.optNullableString("search_radius_meters")
                            val longitude = referringParams.optNullableString("longitude")
                            val latitude = referringParams.optNullableString("latitude")
                            if (searchRadiusInMeters.isNullOrBlank() || longitude.isNullOrBlank() || latitude.isNullOrBlank()) {
                                listener.onComplete()
                            } else {
                                loadDestination(destinationName, searchRadiusInMeters.toDouble(), longitude.toDouble(), latitude.toDouble(), listener)
                            }
                        } else {
                            listener.onComplete()
                        }
                    }
                }
            }
            else -> listener.onComplete()
        }
    }

    private fun loadReferral(touristlyId: Int, listener: DeepLinkListener) {
        listener.onReferralDeepLinkReceived(touristlyId)
    }

    private fun loadVideos(videoId: Int, listener: DeepLinkListener) {
        // The single id is wrapped in a one-element list because the listener takes a list of
        // video ids.
        val videoIds = arrayListOf<Int>(videoId)
        listener.onVideosDeepLinkReceived(videoIds)
    }

    private fun loadOffer(offerId: Int, listener: DeepLinkListener) {
        listener.onOfferDeepLinkReceived(offerId)
    }

    private fun loadDestination(destinationName: String, searchRadiusInMeters: Double, longitude: Double, latitude: Double, listener: DeepLinkListener) {
        listener.onDestinationDeepLinkReceived(destinationName, searchRadiusInMeters, longitude, latitude)
    }
}
