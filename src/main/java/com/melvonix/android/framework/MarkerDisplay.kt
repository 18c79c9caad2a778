/*
 * Position, name and drawable icon resource that an implementing type supplies for a marker.
 */
package com.melvonix.android.framework

import android.support.annotation.DrawableRes

interface MarkerDisplay {
    val markerLatitude: Double
    val markerLongitude: Double
    val markerName: String
    @get:DrawableRes val markerIcon: Int
}
