/*
 * Activity for changing the password: onCreate makes the toolbar the action bar with an up button,
 * then places a ChangePasswordFragment in contentContainer.
 */
package com.melvonix.android.vidi.userprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.FrameLayout

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.vidi.R

/**
 * Hosts ChangePasswordFragment, which puts its save action in this toolbar and sets RESULT_OK
 * and finishes once the password is changed.
 */
class ChangePasswordActivity : BaseActivity() {

    companion object {
        fun newLaunchIntent(context: Context): Intent = Intent(context, ChangePasswordActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is activity_user_profile, so it must provide both the toolbar and
        // contentContainer ids looked up below.
        setContentView(R.layout.activity_user_profile)

        findViewById<Toolbar>(R.id.toolbar).apply {
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
        }

        // This runs only on first creation, because after recreation the fragment manager restores
        // the fragment itself. Replacing it here would discard the restored fragment and its
        // state.
        if (savedInstanceState == null) {
            val fragment = ChangePasswordFragment.newInstance()
            supportFragmentManager.beginTransaction()
                    .replace(findViewById<FrameLayout>(R.id.contentContainer).id, fragment, fragment.javaClass.simpleName)
                    .commit()
        }
    }
}
