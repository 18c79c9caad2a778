/*
 * Shows a welcome screen for the user profile whose UUID arrives in the fragment arguments, with a
 * title built from a fixed count of 100 and the profile's full name, and the profile picture
 * loaded by Glide. newInstance stores the UUID, onCreate looks the profile up, and onViewCreated
 * fills the layout and wires the buttons only after that lookup succeeded. Sign-up starts
 * AuthenticationActivity for a result; a successful result, or tapping skip, finishes the host
 * activity.
 */
package com.melvonix.android.vidi.referral

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.auth.AuthenticationActivity
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.model.UserProfile
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.util.UUID

class ReferralWelcomeFragment : BaseFragment() {
    private lateinit var userProfile: UserProfile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is non-null, so arguments without this key make it throw; the fragment must be
        // built through newInstance.
        val userProfileUuid = arguments?.getSerializable(ARG_USER_PROFILE_UUID) as UUID
        val userProfile = UserProfileDataController.getUserProfileByUuid(userProfileUuid)
        // The property stays unassigned when no profile matches the UUID (as after the process was
        // restored), and onViewCreated then closes the screen as skipping does.
        if (userProfile != null)
            this.userProfile = userProfile
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? = inflater.inflate(R.layout.fragment_referral_welcome, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this check, setupLayouts would read the unset lateinit property and throw
        // UninitializedPropertyAccessException.
        if (!::userProfile.isInitialized) {
            activity?.finish()
            return
        }
        setupLayouts()
        setupListeners()
    }

    private fun setupLayouts() {
        val context = context
        // Both setup methods do nothing when the fragment has no context, leaving the view blank
        // and the buttons inert.
        if (context != null) {
            val userFullName = userProfile.fullName

            // Kotlin's toLowerCase() without arguments uses the default locale, so the logo text
            // can vary with the device language.
            view!!.findViewById<TextView>(R.id.vidiLogoTextView).text = getString(R.string.app_name).toLowerCase()
            // The arguments fill the string resource's placeholders in order: first 100, then the
            // full name.
            view!!.findViewById<TextView>(R.id.titleTextView).text =
                    getString(R.string.fragment_referral_welcome_title_sign_up_points_name, 100, userFullName)
            // The error drawable is shown when the picture fails to load; centerCrop fills the
            // image view and crops the overflow.
            val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_welcome_placeholder)
                    .centerCrop()
            Glide.with(context)
                    .load(userProfile.profilePicture)
                    .apply(options)
                    .into(view!!.findViewById<ImageView>(R.id.profilePictureImageView))
        }
    }

    private fun setupListeners() {
        val context = context
        if (context != null) {
            // The context captured during setup is the one used to build the intent when the click
            // happens.
            view!!.findViewById<ConstraintLayout>(R.id.signUpButton).setOnClickListener {
                val intent = AuthenticationActivity.newLaunchIntent(context, true)
                // This request code is what onActivityResult matches to recognise the sign-up
                // result.
                startActivityForResult(intent, REQUEST_SIGN_UP)
            }
            view!!.findViewById<TextView>(R.id.skipButton).setOnClickListener {
                activity?.finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancelled sign-up, keeps this screen open so the user can
        // retry or skip.
        if (requestCode == REQUEST_SIGN_UP &&
                resultCode == Activity.RESULT_OK)
            activity?.finish()
    }

    companion object {
        private const val REQUEST_SIGN_UP = 1
        /**
         * The same key is written by newInstance and read in onCreate, so both must stay in step.
         */
        private const val ARG_USER_PROFILE_UUID = "userProfile.uuid"

        /**
         * Get an instance of [ReferralWelcomeFragment] for the [UserProfile] with the provided
         * UUID.
         */
        fun newInstance(userProfileUuid: UUID): ReferralWelcomeFragment {
            return ReferralWelcomeFragment().apply {
                this.arguments = Bundle().apply {
                    putSerializable(ARG_USER_PROFILE_UUID, userProfileUuid)
                }
            }
        }
    }
}
