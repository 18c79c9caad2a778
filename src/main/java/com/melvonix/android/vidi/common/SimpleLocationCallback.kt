package com.melvonix.android.vidi.common

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

/**
 * A LocationCallback that hands each location result to a lambda.
 */
class SimpleLocationCallback(private val onResult: (LocationResult?) -> Unit) : LocationCallback() {

    override fun onLocationResult(result: LocationResult?) = onResult(result)

}
