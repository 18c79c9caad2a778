/*
 * Adds map markers for MarkerDisplay items and builds a camera update that frames them. The
 * single-item adder goes through the list adder. The list adder stores each item as its marker's
 * tag, so a Marker can be traced back to its data. The camera helper reads only each item's
 * coordinates, and it turns its padding into dp through the context pixel conversion.
 */
package com.melvonix.android.framework.extensions

import android.content.Context
import com.melvonix.android.framework.MarkerDisplay
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import java.util.ArrayList

/**
 * Add multiple marker containers to our google map
 */
@Suppress("unused")
fun <T: MarkerDisplay> GoogleMap.addAndProcessMarkerDisplays(markerDisplays: List<T>): List<Marker> {
    val createdMarkers: ArrayList<Marker> = ArrayList()

    markerDisplays.forEach {
        val markerPosition = LatLng(it.markerLatitude, it.markerLongitude)
        val marker = this.addMarker(MarkerOptions()
            .position(markerPosition)
            .title(it.markerName)
            .icon(BitmapDescriptorFactory.fromResource(it.markerIcon))
        )

        // Storing the item in tag lets code that holds only the Marker get back the display object
        // it came from.
        marker.tag = it
        // The result holds one marker per input item, in input order.
        createdMarkers.add(marker)
    }

    return createdMarkers
}

/**
 * Add single marker container to our google map
 */
@Suppress("unused")
fun <T: MarkerDisplay> GoogleMap.addAndProcessMarkerDisplay(markerDisplay: T): Marker {
    // Index 0 always exists here, because the list adder returns one marker for each item.
    return this.addAndProcessMarkerDisplays(arrayListOf(markerDisplay))[0]
}

/**
 * Method to determine the CameraPosition of our google map instance, base on a list of marker
 * containers
 */
fun <T: MarkerDisplay> GoogleMap.getTriangulatedMapPosition(markerDisplays: List<T>, defaultCameraZoomLevel: Float = 1f, context: Context, latLngBoundsPadding: Int = 64, boundingBoxWidth: Int? = null, boundingBoxHeight: Int? = null): CameraUpdate? {
    // An empty list gives no bounds to fit. Only the zoom changes, to 1 by default, and the camera
    // target stays where it is.
    return if(markerDisplays.isEmpty()) CameraUpdateFactory.zoomTo(defaultCameraZoomLevel)
    else {
        // The padding is treated as pixels and converted to dp, so the default 64 at density 2
        // becomes 32.
        val latLngBoundsPadding = context.convertPixelsToDp(latLngBoundsPadding)
        val boundingBoxBuilder = LatLngBounds.Builder()

        markerDisplays.forEach {
            val markerPosition = LatLng(it.markerLatitude, it.markerLongitude)
            // A single item gives bounds of zero size around that one point.
            boundingBoxBuilder.include(markerPosition)
        }

        // When both width and height are given, the bounds are fitted into a box of that size. If
        // either is null, the map's own size is used.
        if(boundingBoxWidth != null && boundingBoxHeight != null) CameraUpdateFactory.newLatLngBounds(boundingBoxBuilder.build(), boundingBoxWidth, boundingBoxHeight, latLngBoundsPadding)
        else CameraUpdateFactory.newLatLngBounds(boundingBoxBuilder.build(), latLngBoundsPadding)
    }
}
