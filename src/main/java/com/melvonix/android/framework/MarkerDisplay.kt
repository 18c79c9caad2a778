package com.melvonix.android.framework

import android.support.annotation.DrawableRes

/**
 * Supplies a marker's coordinates, name and drawable resource icon.
 */
interface MarkerDisplay {
    fun getMarkerLatitude(): Double
    fun getMarkerLongitude(): Double
    fun getMarkerName(): String
    @DrawableRes fun getMarkerIcon(): Int
}
