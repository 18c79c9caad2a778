/*
 * Shows the referral invitation screen: a description filled with point values, a terms link, and
 * a share button. The share button opens a Branch share sheet with a referral link. The shared
 * content object is rebuilt from the current account profile each time it is read, and the view
 * setup runs only once the layout has been inflated.
 */
package com.melvonix.android.vidi.referral

import android.os.Bundle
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
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import io.branch.referral.util.ShareSheetStyle

class ReferralShareFragment : BaseFragment() {

    companion object {
        fun newInstance(): ReferralShareFragment {
            return ReferralShareFragment()
        }
    }

    /**
     * Fixed point values, used both in the on-screen description and in the shared message.
     */
    private val earnedPoints: Int = 100
    private val referralPoints: Int = 100

    /**
     * The getter builds a new object on every access, so it always reflects the current profile. A
     * missing profile or touristlyId is sent as user_id "0".
     */
    private val vidiReferralObject: BranchUniversalObject
        get() {
            val touristlyId = VidiAccountController.userProfile?.touristlyId ?: 0

            return BranchUniversalObject()
                    .setTitle(getString(R.string.branch_universal_object_title))
                    .setContentDescription(getString(R.string.branch_universal_object_content_description))
                    .setContentImageUrl("https://assets.example/share-image.jpg")
                    .setContentMetadata(ContentMetadata().addCustomMetadata("user_id", touristlyId.toString()))
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_referral_share, container, false)
    }

    /**
     * setupLayouts and setupListeners dereference view with !!, so they must run here, after
     * onCreateView has returned the layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLayouts()
        setupListeners()
    }

    override fun onStart() {
        super.onStart()
        // The title is set each time the fragment starts, so it is restored when the user returns
        // to this screen.
        activity?.setTitle(getString(R.string.title_refer_a_friend))
    }

    private fun setupLayouts() {
        // The format arguments are passed in order: earned points, then referral points. Both are
        // 100 here.
        view!!.findViewById<TextView>(R.id.descriptionTextView).text =
                getString(R.string.fragment_user_profile_referral_description, earnedPoints, referralPoints)
    }

    private fun setupListeners() {
        view!!.findViewById<TextView>(R.id.viewTermsButton).setOnClickListener({
            openWebUrl(getString(R.string.url_terms), getString(R.string.title_terms_and_conditions), true)
        })

        view!!.findViewById<Button>(R.id.shareButton).setOnClickListener({
            shareReferralLink()
        })
    }

    private fun shareReferralLink() {
        activity?.let {
            // The link is tagged with the "referral" feature, and it carries separate store
            // fallback URLs for Android, iPhone and iPad.
            val linkProperties = LinkProperties()
                    .setFeature("referral")
                    .addControlParameter("\$android_url", "https://play.example/app")
                    .addControlParameter("\$ios_url", "https://appstore.example/app")
                    .addControlParameter("\$ipad_url", "https://appstore.example/app")

            // The message is formatted with referralPoints only.
            val messageBody = getString(R.string.fragment_user_profile_referral_title_share_message_body, referralPoints)

            val shareSheetStyle = ShareSheetStyle(
                    it,
                    getString(R.string.app_name),
                    messageBody)
                    .setAsFullWidthStyle(true)
                    .setSharingTitle(getString(R.string.fragment_user_profile_referral_title_shared_with))

            // The callback is null, so the outcome of the share is not observed.
            vidiReferralObject.showShareSheet(it, linkProperties, shareSheetStyle, null)
        }
    }

}
