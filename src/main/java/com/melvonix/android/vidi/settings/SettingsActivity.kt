package com.melvonix.android.vidi.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.FrameLayout

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.vidi.R

/**
 * Hosts SettingsListFragment in routingContainer, where the list swaps in the currency screen.
 * The list passes an OK result of the edit screen (a logout) on to the caller.
 */
class SettingsActivity : BaseActivity() {

    companion object {
        fun newLaunchIntent(context: Context): Intent = Intent(context, SettingsActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        findViewById<Toolbar>(R.id.toolbar).apply {
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
        }

        if (savedInstanceState == null) {
            val fragment = SettingsListFragment.newInstance()
            supportFragmentManager.beginTransaction()
                    .replace(findViewById<FrameLayout>(R.id.routingContainer).id, fragment, fragment.javaClass.simpleName)
                    .commit()
        }
    }
}
