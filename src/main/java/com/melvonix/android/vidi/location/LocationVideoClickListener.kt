/*
 * Opens the video screen for the detail fragment's location when clicked, starting it through that
 * fragment.
 */
package com.melvonix.android.vidi.location

import android.view.View

import com.melvonix.android.vidi.video.VideoActivity

class LocationVideoClickListener(private val fragment: LocationDetailFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val context = fragment.context!!
        val intent = VideoActivity.newLaunchIntent(context, locationId = fragment.location.id)
        fragment.startActivity(intent)
    }

}
