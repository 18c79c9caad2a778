/*
 * Reports the device's active network as WIFI, MOBILE or NONE through the deprecated
 * activeNetworkInfo API.
 */
package com.melvonix.android.framework.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import com.melvonix.android.framework.ConnectivityState

@SuppressLint("MissingPermission")
@Suppress("unused")
fun Context.getCurrentNetworkState(): ConnectivityState {
    // If the connectivity service is unavailable, the elvis operator returns NONE.
    return (this.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.let {
        // activeNetworkInfo is null when there is no connection. Reading type then throws, and the
        // catch turns that into NONE.
        try {
            @Suppress("DEPRECATION")
            when(it.activeNetworkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> ConnectivityState.WIFI
                // This type and any other, such as Ethernet, is reported as MOBILE.
                ConnectivityManager.TYPE_MOBILE -> ConnectivityState.MOBILE
                else -> ConnectivityState.MOBILE
            }
        } catch (ex: Exception) {
            // Any exception at all gives NONE, including one from a missing network-state
            // permission.
            ConnectivityState.NONE
        }
    } ?: ConnectivityState.NONE
}
