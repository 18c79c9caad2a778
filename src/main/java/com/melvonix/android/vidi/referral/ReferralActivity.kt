/*
 * Hosts the referral flow: a toolbar with up navigation above a container that holds
 * ReferralRoutingFragment. An optional user profile UUID goes from newLaunchIntent's extra into
 * the userProfileUuid field, and from there into the routing fragment's arguments.
 */
package com.melvonix.android.vidi.referral

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.FrameLayout

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.vidi.R

import java.util.UUID

class ReferralActivity : BaseActivity() {

    companion object {
        private const val EXTRA_REFERRAL_USER_PROFILE_UUID = "ReferralActivity.userProfileUuid"

        /**
         * The extra is added only for a non-null UUID. When it is missing, onCreate's safe cast
         * leaves the field null.
         */
        fun newLaunchIntent(context: Context, userProfileUuid: UUID? = null): Intent {
            return Intent(context, ReferralActivity::class.java).apply {
                if (userProfileUuid != null) {
                    putExtra(EXTRA_REFERRAL_USER_PROFILE_UUID, userProfileUuid)
                }
            }
        }
    }

    private var userProfileUuid: UUID? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.let {
            userProfileUuid = it.getSerializable(EXTRA_REFERRAL_USER_PROFILE_UUID) as? UUID
        }

        setContentView(R.layout.activity_referral)

        findViewById<Toolbar>(R.id.toolbar).apply {
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
        }

        // The routing fragment is placed only on first creation. After recreation, the fragment
        // manager restores the one already there.
        if (savedInstanceState == null) {
            val fragment = ReferralRoutingFragment.newInstance(userProfileUuid)
            supportFragmentManager.beginTransaction()
                    .replace(findViewById<FrameLayout>(R.id.contentContainer).id, fragment, fragment.javaClass.simpleName)
                    .commit()
        }
    }
}
