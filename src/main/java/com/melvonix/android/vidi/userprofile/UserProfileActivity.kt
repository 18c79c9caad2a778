/*
 * Hosts the user profile screens. It reads an optional profile UUID from its launch intent, sets
 * up the toolbar with an up button, and places a UserProfileRoutingFragment built with that UUID
 * in the content container. Profile fragments report back through UserProfileFormFragmentListener.
 * Its callbacks set the activity result, and the update and logout callbacks also close the
 * activity. newLaunchIntent writes the extra under the same key that onCreate reads.
 */
package com.melvonix.android.vidi.userprofile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.model.UserProfile
import io.branch.referral.Branch
import java.util.UUID

class UserProfileActivity : BaseActivity(), UserProfileFormFragment.UserProfileFormFragmentListener {

    /**
     * Stays null when the intent has no UUID extra and is passed on as null to the routing
     * fragment.
     */
    private var userProfileUuid: UUID? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.apply {
            if (extras != null) {
                // The safe cast turns a non-UUID extra into null instead of throwing.
                userProfileUuid = extras!!.getSerializable(EXTRA_USER_PROFILE_UUID) as? UUID
            }
        }

        setContentView(R.layout.activity_user_profile)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val controlFragment = UserProfileRoutingFragment.newInstance(userProfileUuid = userProfileUuid)
        // On recreation the fragment manager restores the earlier fragment, so a fragment is added
        // only on first creation, tagged with its class's simple name.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(findViewById<FrameLayout>(R.id.contentContainer).id,
                    controlFragment, controlFragment::class.java.simpleName)
                .commit()
        }
    }

    companion object {
        private var EXTRA_USER_PROFILE_UUID: String = "UserProfile.uuid"

        fun newLaunchIntent(context: Context, userProfileUuid: UUID? = null): Intent {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            // A null UUID adds no extra at all. UUID is Serializable, which matches the
            // getSerializable read in onCreate.
            userProfileUuid?.let { intent.putExtra(EXTRA_USER_PROFILE_UUID, it) }
            return intent
        }
    }

    // region UserProfileFormFragmentListener Interface
    // ///////////////////////////////////////////////////////////////////////

    override fun onUserProfileUpdated(userProfile: UserProfile) {
        finish()
    }

    /**
     * Only records the cancelled result; the activity is not finished here.
     */
    override fun onUserProfileFormCancelled() {
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onUserProfileFormLogout() {
        // Ends both the account session and the Branch session before reporting RESULT_OK and
        // closing.
        VidiAccountController.logout()
        Branch.getInstance().logout()

        setResult(Activity.RESULT_OK)
        finish()
    }

    // endregion
}
