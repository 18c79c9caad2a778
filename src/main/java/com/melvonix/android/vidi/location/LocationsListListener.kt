/*
 * Callbacks from the locations list; only onLocationClick must be implemented, the other hooks
 * default to doing nothing.
 */
package com.melvonix.android.vidi.location

import com.melvonix.android.vidi.data.model.Location

interface LocationsListListener {
    fun onLocationSwiped(location: Location) {

    }

    fun onLocationMoved(location: Location, prevIndex: Int, nextIndex: Int) {

    }

    fun onLocationSelected(location: Location) {

    }

    fun onLocationClick(location: Location)
}
