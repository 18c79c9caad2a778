/*
 * Chooses which referral screen to show. With a UUID argument it shows ReferralWelcomeFragment for
 * that profile, and without one it shows ReferralShareFragment. newInstance stores the UUID in the
 * arguments, onCreate reads it back, and onViewCreated places the chosen screen in
 * routingContainer.
 */
package com.melvonix.android.vidi.referral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R

import java.util.UUID

class ReferralRoutingFragment : BaseFragment() {

    companion object {
        const val ARG_USER_PROFILE_UUID = "UserProfile.uuid"

        /**
         * A Bundle is attached even when the UUID is null, so arguments exists and the lookup in
         * onCreate just yields null.
         */
        fun newInstance(userProfileUuid: UUID? = null): ReferralRoutingFragment {
            return ReferralRoutingFragment().apply {
                arguments = Bundle().apply {
                    if (userProfileUuid != null) {
                        putSerializable(ARG_USER_PROFILE_UUID, userProfileUuid)
                    }
                }
            }
        }
    }

    private var userProfileUuid: UUID? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userProfileUuid = arguments?.getSerializable(ARG_USER_PROFILE_UUID) as? UUID
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_routing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! is needed because Kotlin cannot smart-cast a mutable property, even though it was
        // checked for null on the same line.
        val fragment: BaseFragment =
                if (userProfileUuid != null) ReferralWelcomeFragment.newInstance(userProfileUuid!!)
                else ReferralShareFragment.newInstance()

        // The swap goes through the activity's fragment manager and container lookup, and nothing
        // happens if the fragment is detached.
        activity?.let {
            it.supportFragmentManager.beginTransaction()
                    .replace(it.findViewById<FrameLayout>(R.id.routingContainer).id, fragment, fragment.javaClass.simpleName)
                    .commit()
        }
    }
}
