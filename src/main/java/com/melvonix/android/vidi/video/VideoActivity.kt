/*
 * Hosts the video screen. Callers build its intent with newLaunchIntent, which adds only the ids
 * that are non-null. onCreate reads those ids back and places a VideoRoutingFragment in the
 * content container. Only the video and location ids are passed on to that fragment.
 */
package com.melvonix.android.vidi.video

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.vidi.R

import kotlinx.android.synthetic.main.activity_video.*

class VideoActivity : BaseActivity() {

    companion object {
        private const val EXTRA_VIDEO_ID = "Video.id"
        private const val EXTRA_BELONGS_TO_LOCATION_ID = "Video.location.id"
        private const val EXTRA_BELONGS_TO_OFFER_ID = "Video.offer.id"
        private const val EXTRA_BELONGS_TO_CATEGORY_ID = "Video.category.id"

        /**
         * Example: newLaunchIntent(ctx, locationId = 5) adds only the location extra, and the
         * other three keys stay absent.
         */
        fun newLaunchIntent(context: Context, videoId: Int? = null, locationId: Int? = null, offerId: Int? = null, categoryId: Int? = null) = Intent(context, VideoActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            videoId?.let {
                putExtra(EXTRA_VIDEO_ID, videoId)
            }
            locationId?.let {
                putExtra(EXTRA_BELONGS_TO_LOCATION_ID, locationId)
            }
            offerId?.let {
                putExtra(EXTRA_BELONGS_TO_OFFER_ID, offerId)
            }
            categoryId?.let {
                putExtra(EXTRA_BELONGS_TO_CATEGORY_ID, categoryId)
            }
        }
    }

    private var videoId: Int? = null
    private var locationId: Int? = null
    private var offerId: Int? = null
    private var categoryId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.extras != null) {
            // getInt returns 0 for a missing key, so an id left out of the launch intent becomes 0
            // here instead of null.
            videoId = intent.extras.getInt(EXTRA_VIDEO_ID)
            locationId = intent.extras.getInt(EXTRA_BELONGS_TO_LOCATION_ID)
            offerId = intent.extras.getInt(EXTRA_BELONGS_TO_OFFER_ID)
            categoryId = intent.extras.getInt(EXTRA_BELONGS_TO_CATEGORY_ID)
        }

        setContentView(R.layout.activity_video)

        val fragment = VideoRoutingFragment.newInstance(videoId, locationId)
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on first creation, and the instance built above goes unused.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(contentContainer.id, fragment, fragment.javaClass.simpleName)
                    .commit()
        }
    }
}
