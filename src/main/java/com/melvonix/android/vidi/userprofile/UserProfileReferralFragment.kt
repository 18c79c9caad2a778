/*
 * Shows the refer-a-friend screen: a description built from two point values, a link to the terms
 * page and a share button. Sharing builds a BranchUniversalObject keyed by the current user's
 * touristlyId, plus LinkProperties with per-platform fallback URLs. It then opens Branch's share
 * sheet with a message that includes the referral points. Views are wired in onViewCreated, so
 * setupLayouts and setupListeners rely on view already being set.
 */
package com.melvonix.android.vidi.userprofile

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.openWebUrl
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties
import io.branch.referral.util.ShareSheetStyle

class UserProfileReferralFragment : BaseFragment() {

    /**
     * Both values are fixed at 100 and fill the two format arguments of the description string;
     * referralPoints also goes into the share message.
     */
    private val earnedPoints = 100
    private val referralPoints = 100

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_profile_referral, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupLayouts()
        setupListeners()
    }

    override fun onStart() {
        super.onStart()

        activity?.title = getString(R.string.title_refer_a_friend)
    }

    private fun setupLayouts() {
        view!!.findViewById<TextView>(R.id.descriptionTextView).text =
            getString(R.string.fragment_user_profile_referral_description, earnedPoints, referralPoints)
    }

    private fun setupListeners() {
        view!!.findViewById<TextView>(R.id.viewTermsButton).setOnClickListener {
            // Opens the terms URL from resources in openWebUrl, with the terms title and the flag
            // true passed as given.
            openWebUrl(getString(R.string.url_terms), getString(R.string.title_terms_and_conditions), true)
        }

        view!!.findViewById<Button>(R.id.shareButton).setOnClickListener {
            shareReferralLink()
        }
    }

    private fun getVidiReferralObject(): BranchUniversalObject {
        // With no profile loaded, the id falls back to 0 and the identifier becomes "referral/0";
        // a user with touristlyId 42 gets "referral/42".
        val vidiUserId = VidiAccountController.userProfile?.touristlyId ?: 0
        return BranchUniversalObject()
            .setCanonicalIdentifier("referral/${vidiUserId}")
            .setTitle(getString(R.string.branch_universal_object_title))
            .setContentDescription(getString(R.string.branch_universal_object_content_description))
            .setContentImageUrl(
                "https://assets.example/referral.jpg"
            )
    }

    private fun shareReferralLink() {
        // Does nothing when the fragment is not attached to an activity. The $ signs are escaped
        // so Kotlin keeps the literal Branch control keys, such as $android_url, instead of
        // reading them as string templates.
        activity?.let { activity: FragmentActivity ->
            val linkProperties = LinkProperties()
                .setFeature("referral")
                .addControlParameter(
                    "\$android_url", "https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME")
                .addControlParameter(
                    "\$ios_url", "https://itunes.apple.com/app/idYOUR_APP_ID")
                .addControlParameter(
                    "\$ipad_url", "https://itunes.apple.com/app/idYOUR_APP_ID")

            val referralMessageBody = getString(
                R.string.fragment_user_profile_referral_title_share_message_body, referralPoints)
            // The app name is the share subject and referralMessageBody is the body; full-width
            // style and the sharing title change only how the sheet looks.
            val shareSheetStyle = ShareSheetStyle(
                activity, getString(R.string.app_name), referralMessageBody)
                .setAsFullWidthStyle(true)
                .setSharingTitle(getString(R.string.fragment_user_profile_referral_title_shared_with))

            // The listener is null, so the outcome of the share is not reported back to this
            // fragment.
            getVidiReferralObject().showShareSheet(
                activity, linkProperties, shareSheetStyle, null)
        }
    }

    companion object {

        fun newInstance(): UserProfileReferralFragment {
            return UserProfileReferralFragment()
        }
    }
}
