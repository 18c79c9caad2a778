/*
 * Full-screen host for recording that puts a RecordRoutingFragment into its content container.
 * newLaunchIntent builds the intent that starts it. The title feature and fullscreen flags are set
 * before setContentView.
 */
package com.melvonix.android.vidi.video.record

import android.content.Intent
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.vidi.R

class RecordActivity : BaseActivity() {
    companion object {
        fun newLaunchIntent(context: Context): Intent {
            return Intent(context, RecordActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_record)

        val recordRoutingFragment = RecordRoutingFragment.newInstance()
        // After recreation the fragment manager restores the earlier fragment under its class-name
        // tag, so the transaction runs only on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(findViewById<FrameLayout>(R.id.contentContainer).id,
                            recordRoutingFragment,
                            recordRoutingFragment.javaClass.simpleName)
                    .commit()
        }
    }
}
