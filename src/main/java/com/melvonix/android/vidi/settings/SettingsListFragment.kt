/*
 * Lists the settings entries and sends each tap to another screen: profile editing, a currency
 * list swapped into the host's routing container, the referral screen, and the terms and FAQ pages
 * through openWebUrl. The view is inflated with data binding, the listeners are attached in
 * onViewCreated, and the action bar title is set in every onStart. When profile editing returns
 * RESULT_OK, that result is handed to the host activity, which then finishes.
 */
package com.melvonix.android.vidi.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.currency.CurrencyListFragment
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.databinding.FragmentSettingsListBinding
import com.melvonix.android.vidi.openWebUrl
import com.melvonix.android.vidi.referral.ReferralActivity
import com.melvonix.android.vidi.userprofile.UserProfileActivity

class SettingsListFragment : BaseFragment() {
    private lateinit var dataBinding: FragmentSettingsListBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        dataBinding = FragmentSettingsListBinding.inflate(inflater, container, false)
        return dataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    /**
     * The host must be a BaseActivity or the cast throws; running this in onStart sets the title
     * again each time the fragment becomes visible, including after the currency list is popped
     * off the back stack.
     */
    override fun onStart() {
        super.onStart()
        (activity as BaseActivity).supportActionBar?.title = getString(R.string.title_settings)
    }

    private fun setupListeners() {
        val context = context
        if (context != null) {
            // The profile is read once, when the listeners are attached, and every later tap uses
            // that value; a null profile passes a null UUID to the launch intent.
            val userProfile = VidiAccountController.userProfile
            view!!.findViewById<View>(R.id.editProfileViewGroup).setOnClickListener {
                val intent = UserProfileActivity.newLaunchIntent(context, userProfile?.uuid).apply {
                    // Marks the launch intent with the edit action before it is sent.
                    action = Intent.ACTION_EDIT
                }
                startActivityForResult(intent, REQUEST_EDIT_PROFILE)
            }
            view!!.findViewById<View>(R.id.changeCurrencyViewGroup).setOnClickListener {
                val fragment = CurrencyListFragment.newInstance()
                val activity = activity
                if (activity != null)
                    // The host layout must contain routingContainer; the fragment's simple class
                    // name serves as both tag and back-stack name, so Back returns to this list.
                    activity.supportFragmentManager.beginTransaction()
                            .replace(activity.findViewById<FrameLayout>(R.id.routingContainer).id, fragment, fragment::class.java.simpleName)
                            .addToBackStack(fragment::class.java.simpleName)
                            .commit()
            }
            view!!.findViewById<View>(R.id.referFriendViewGroup).setOnClickListener {
                startActivity(ReferralActivity.newLaunchIntent(context))
            }
            view!!.findViewById<View>(R.id.termsViewGroup).setOnClickListener {
                // The terms and FAQ entries differ only in the URL and title resources they pass.
                this@SettingsListFragment.openWebUrl(getString(R.string.url_terms),
                        getString(R.string.fragment_settings_list_title_terms_and_conditions),
                        true)
            }
            view!!.findViewById<View>(R.id.faqViewGroup).setOnClickListener {
                this@SettingsListFragment.openWebUrl(getString(R.string.url_faq),
                        getString(R.string.fragment_settings_list_title_faq),
                        true)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding RESULT_OK lets whatever launched the host activity learn that the profile was
        // edited.
        if (requestCode == REQUEST_EDIT_PROFILE &&
                resultCode == Activity.RESULT_OK) {
            activity?.setResult(resultCode)
            activity?.finish()
        }
    }

    companion object {
        private const val REQUEST_EDIT_PROFILE = 1

        fun newInstance() : SettingsListFragment {
            return SettingsListFragment()
        }
    }
}
