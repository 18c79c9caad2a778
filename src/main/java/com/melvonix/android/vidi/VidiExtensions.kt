/*
 * Holds stateless helpers used across screens: opening web pages, reading touch, haptic and map
 * geometry, placing montage markers, converting images to files or Base64, formatting months,
 * reading ids from bundles, and logging Firebase events. The map helpers work together.
 * repositionMapCameraToLocation clears the map, moves the camera using the bounds from
 * getVideosLatLngBounds, and refills a marker list that the caller owns. The radius helpers
 * measure the corner-to-corner distance of a bounds box and halve it.
 */
package com.melvonix.android.vidi

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.extensions.convertPixelsToDp
import com.melvonix.android.framework.ui.web.WebViewActivity
import com.melvonix.android.framework.util.BitmapUtils
import com.melvonix.android.framework.util.IntentFactory
import com.melvonix.android.framework.util.MediaUtils
import com.melvonix.android.vidi.data.model.Montage
import com.google.android.gms.location.places.Place
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlin.math.sqrt
import com.melvonix.android.vidi.data.model.Location as VidiLocation

/**
 * If inApp is true, opens WebViewActivity else opens the url in user's
 * preferred web browser.
 */
fun BaseFragment.openWebUrl(url: String, title: String? = null, inApp: Boolean = false) {
    // With the default inApp false, the URL is handed to an outside app; title is only passed
    // along in either branch.
    if (!inApp)
        openExternalWebUrl(url, title)
    else
        with(Intent(context, WebViewActivity::class.java)) {
            putExtra("WebViewActivity.url", url)
            putExtra("WebViewActivity.title", title)
            startActivity(this)
        }
}

/**
 * Opens the url in user's preferred web browser.
 */
fun BaseFragment.openExternalWebUrl(url: String, title: String? = null) {
    // A fragment with no context, for example one that is detached, silently opens nothing.
    val context = context ?: return
    startActivity(IntentFactory.newThirdPartySharingIntent(context, url, title))
}

/**
 * Gives the pixel distance between the first two pointers; for example, points (0,0) and (3,4)
 * give 5. The event must carry at least two pointers.
 */
fun MotionEvent.calculateFingerSpacing(): Float {
    val x = getX(0) - getX(1)
    val y = getY(0) - getY(1)
    return sqrt((x * x + y * y).toDouble()).toFloat()
}

/**
 * Performs a haptic feedback for context clicks depending on API level.
 */
fun View.performHapticContextClick() {
    // CONTEXT_CLICK exists only from API 23 (M), so older devices get VIRTUAL_KEY feedback
    // instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
    else
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
}

/**
 * Returns half the diagonal of the visible region, in metres.
 */
fun GoogleMap.getRadiusInMetres(): Double =
    if (projection != null && cameraPosition != null) {
        val northEastRegion = projection.visibleRegion.latLngBounds.northeast
        val southWestRegion = projection.visibleRegion.latLngBounds.southwest
        // distanceBetween writes the metres between the south-west and north-east corners into
        // result[0]. Halving this gives the radius, so a 10000 m diagonal yields 5000. Without a
        // projection or camera position, the fallback is 20000 m.
        val result = FloatArray(1)
        Location.distanceBetween(
            southWestRegion.latitude, southWestRegion.longitude,
            northEastRegion.latitude, northEastRegion.longitude, result
        )
        ( result[0] / 2).toDouble()
    } else 20000.0

/**
 * Uses half the diagonal of the place's viewport as search radius, in metres,
 * falling back to 20000 when the place has no viewport.
 */
fun Place.getSearchRadiusInMetres(): Double =
    if (viewport != null) {
        val northEastRegion = viewport.northeast
        val southWestRegion = viewport.southwest
        val result = FloatArray(1)
        // Uses the same corner-to-corner measure as GoogleMap.getRadiusInMetres, applied to the
        // place's viewport.
        Location.distanceBetween(
            southWestRegion.latitude, southWestRegion.longitude,
            northEastRegion.latitude, northEastRegion.longitude, result
        )
        ( result[0] / 2).toDouble()
    } else 20000.0

/**
 * Returns a CameraUpdate with calculated bounds based on padding
 */
fun GoogleMap.getVideosLatLngBounds(context: Context,
                                    locations: List<VidiLocation> = ArrayList(),
                                    latLngBoundsPadding: Int = 64,
                                    boundingBoxWidth: Int? = null,
                                    boundingBoxHeight: Int? = null) : CameraUpdate? {
    // The padding value goes through convertPixelsToDp before it is used as the bounds padding.
    val padding = context.convertPixelsToDp(latLngBoundsPadding)
    val builder = LatLngBounds.Builder()

    // LatLngBounds.Builder.build throws IllegalStateException when nothing was included, so
    // callers must pass at least one location.
    locations.forEach {
        // A missing coordinate becomes 0.0 on that axis, which stretches the bounds toward it.
        val lat = it.latitude ?: 0.0
        val lon = it.longitude ?: 0.0
        builder.include(LatLng(lat, lon))
    }

    // With both box sizes given, the bounds are fitted to that pixel size. The two-argument form
    // needs the map view to be laid out already.
    return if(boundingBoxWidth != null && boundingBoxHeight != null) {
        CameraUpdateFactory.newLatLngBounds(builder.build(), boundingBoxWidth, boundingBoxHeight, padding)
    } else {
        CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
    }
}

fun GoogleMap.repositionMapCameraToLocation(context: Context,
                                            firstVisiblePosition: Int,
                                            locations: List<VidiLocation>,
                                            montages: List<Montage>,
                                            markers: ArrayList<Marker>) {
    // clear removes every marker from the map, so the markers list is emptied below to stay in
    // step with it.
    clear()

    // When there are no locations, the map stays cleared and the markers list keeps its old
    // entries.
    if(locations.isEmpty()) return

    animateCamera(getVideosLatLngBounds(context, locations, 32))
    // Focus moves to the second location once the list has scrolled past its first item, unless
    // only one location exists. For example, firstVisiblePosition 3 with 5 locations focuses index
    // 1, while position 0 focuses index 0.
    val focusPosition = if(firstVisiblePosition > 0 && locations.size != 1) 1 else 0
    val focusLat = locations[focusPosition].latitude ?: 0.0
    val focusLng = locations[focusPosition].longitude ?: 0.0
    val focusLatLng = LatLng(focusLat, focusLng)

    markers.clear()

    // One marker per montage, placed at the location of its first video
    for (montage in montages) {
        // A montage without videos, or whose first video has no coordinates, gets no marker.
        val video = montage.videos.firstOrNull() ?: continue
        val videoLocationName = video.location?.name
        val videoLatLng = LatLng(video.location?.latitude ?: continue, video.location?.longitude ?: continue)
        // Only a video whose coordinates exactly equal the focus LatLng gets the focused pin. That
        // pin opens its info window and stores the location name as its tag; every other marker
        // gets the normal pin and no title.
        val videoLocationMarker = if (videoLatLng == focusLatLng) {
            addMarker(MarkerOptions().position(videoLatLng).title(videoLocationName)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_focused))).apply {
                showInfoWindow()
                tag = videoLocationName
            }
        } else addMarker(MarkerOptions().position(videoLatLng)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_normal)))

        // Markers are appended in montage order, so montages skipped above leave no entry.
        videoLocationMarker?.let { markers.add(it) }
    }
}

fun File.getOptimisedBase64String(maxDimension: Int = 512,
                                  shouldFixRotation: Boolean = true,
                                  compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
                                  quality: Int = 100): String {
    // Decodes a downscaled bitmap bounded by maxDimension, optionally correcting rotation, then
    // compresses it again with the same format and quality.
    val photoBitmap = BitmapUtils.optimizedFromFile(
        this,
        maxDimension,
        shouldFixRotation,
        true,
        compressFormat,
        quality
    )
    val baos = ByteArrayOutputStream()
    photoBitmap?.compress(compressFormat, quality, baos)
    // If decoding produced no bitmap, nothing was written to the stream. Base64.DEFAULT also
    // inserts line breaks into longer output.
    return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
}

fun Context.getFileFromIntent(requestCode: Int, data: Intent?): File? {
    val bitmap = MediaUtils.getBitmapFromIntent(this, requestCode, data)
    // Each file gets a random lower-cased UUID name, so repeated calls write separate files.
    val photoName = UUID.randomUUID().toString().toLowerCase()
    return BitmapUtils.getFileFromBitmap(this, bitmap, photoName)
}

fun Bitmap.convertToFile(): File? {
    return try {
        // The JPEG is written at quality 100 to the root of external storage under a random UUID
        // name. Any throwable is printed and turns into a null result.
        val file = File(Environment.getExternalStorageDirectory().toString() + "/" + UUID.randomUUID() + ".jpg")
        val fos = FileOutputStream(file)
        compress(Bitmap.CompressFormat.JPEG, 100, fos)
        fos.flush()
        fos.close()
        file
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        null
    }
}

fun CalendarDay.getFormattedMonthYear(): String {
    val calendar = Calendar.getInstance()
    // Locale.US keeps the month names in English whatever the device language is.
    val displayMonth = SimpleDateFormat("MMMM yyyy", Locale.US)
    calendar.apply {
        set(Calendar.YEAR, year)
        set(Calendar.MONTH, month)
        set(Calendar.DATE, 1)
    }
    return displayMonth.format(calendar.time)
}

fun Bundle.getVidiId(key: String): Int? =
    when {
        // A stored int of 0 counts as absent and falls through to the string lookup. A string such
        // as "42" is parsed to 42, and a non-numeric string throws NumberFormatException.
        getInt(key, 0) != 0 -> getInt(key)
        getString(key) != null -> getString(key).toInt()
        else -> null
    }

// Analytics

fun FirebaseAnalytics.logLoginEvent() {
    // The login event carries no parameters.
    logEvent("login", null)
}

fun FirebaseAnalytics.logBookNowTapEvent(offerId: Int) {
    val bundle = Bundle()
    // The offer id is sent as a string parameter, not an int.
    bundle.putString("offer_id", offerId.toString())
    logEvent("book_now", bundle)
}

fun FirebaseAnalytics.logNextVideoTapEvent(currentVideoId: Int, nextVideoId: Int) {
    val bundle = Bundle()
    // Both video ids are sent as strings.
    bundle.putString("current_video_id", currentVideoId.toString())
    bundle.putString("next_video_id", nextVideoId.toString())
    logEvent("next_video", bundle)
}

fun FirebaseAnalytics.logPreviousVideoTapEvent(currentVideoId: Int, previousVideoId: Int) {
    val bundle = Bundle()
    // Both video ids are sent as strings, with the neighbouring video under previous_video_id.
    bundle.putString("current_video_id", currentVideoId.toString())
    bundle.putString("previous_video_id", previousVideoId.toString())
    logEvent("previous_video", bundle)
}

fun FirebaseAnalytics.logMontageSwipe(topicName: String) {
    val bundle = Bundle()
    // topicName is reported under the playlist_name key.
    bundle.putString("playlist_name", topicName)
    logEvent("montage_swipe", bundle)
}
