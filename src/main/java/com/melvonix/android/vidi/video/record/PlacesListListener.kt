/*
 * Callback that receives the place a user tapped.
 */
package com.melvonix.android.vidi.video.record

import com.melvonix.android.vidi.data.model.VidiPlace

interface PlacesListListener {
    fun onPlaceClick(vidiPlace: VidiPlace)
}
