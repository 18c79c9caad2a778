/*
 * Shows a single routing fragment inside the activity's content container. The companion builds
 * the launch intent, and onCreate inflates the layout before adding the fragment, which happens
 * only on first creation.
 */
package com.melvonix.android.vidi.video.recordlocation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.vidi.R

class RecordLocationActivity: BaseActivity() {
    companion object {
        /**
         * The intent carries no extras, since the activity reads none.
         */
        fun newLaunchIntent(context: Context): Intent {
            return Intent(context, RecordLocationActivity::class.java)
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // LIFE CYCLE
    /////////////////////////////////////////////////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_location)

        //Fragment
        val fragment: RecordLocationRoutingFragment = RecordLocationRoutingFragment.newInstance()

        // After recreation, the fragment manager restores the fragment it added under its
        // class-name tag. Replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            //Fragment Container
            val containerLayout: FrameLayout = findViewById(R.id.contentContainer)

            supportFragmentManager.beginTransaction()
                    .replace(containerLayout.id, fragment, fragment.javaClass.simpleName)
                    .commit()
        }
    }
}
