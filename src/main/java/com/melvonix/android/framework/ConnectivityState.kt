/*
 * Three connectivity cases: Wi-Fi, mobile data, or no network at all.
 */
package com.melvonix.android.framework

enum class ConnectivityState {
    WIFI,
    MOBILE,
    NONE
}
