/*
 * Picks which child fragment fills this fragment's routing layout, using the host activity's
 * intent action and an optional profile UUID. newInstance puts the UUID into the arguments only
 * when it is non-null, and onCreate reads it back. onViewCreated then chooses a destination. An
 * edit action leads to the form, a known UUID leads to the video list, and otherwise no child is
 * added. The chosen fragment replaces the contents of the activity's routing container.
 */
package com.melvonix.android.vidi.userprofile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.controller.VidiAccountController
import java.util.UUID

/**
 * This Fragment is used for routing to [UserProfileFormFragment], [UserProfileVideoListFragment],
 * and.. <to-be-added> [UserProfileDetailFragment].
 */
class UserProfileRoutingFragment : BaseFragment() {

    /**
     * Stays null when no UUID argument was supplied, which is the case for a new profile.
     */
    private var userProfileUuid: UUID? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast yields null both when the key is missing and when the stored value is not
        // a UUID.
        userProfileUuid = arguments?.getSerializable(ARG_USER_PROFILE_UUID) as? UUID
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_base_routing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The edit action is tested first, so an edit intent opens the form even when a UUID is
        // present.
        val destinationFragment : BaseFragment? =
            if (activity?.intent?.action == Intent.ACTION_EDIT) {
                // The activity is handed over as the listener only if it implements the interface;
                // otherwise the form receives null.
                UserProfileFormFragment.newInstance(userProfileUuid, activity as? UserProfileFormFragment.UserProfileFormFragmentListener)
            } else if (userProfileUuid != null) {

                // Users who clicked own UserProfile will result in UserProfileDetailFragment.
                // To support UserProfileDetailFragment later.
                val isProfileDetailTabClicked = VidiAccountController.userProfile?.uuid == userProfileUuid
                if (isProfileDetailTabClicked) {
                    // In future, render `UserProfileDetailFragment` here
                    UserProfileDetailFragment.newInstance(userProfileUuid!!)
                }

                // This last expression is the value of the whole branch; the !! is needed because
                // a mutable property cannot be smart-cast, and this branch is entered only when
                // the UUID is non-null.
                UserProfileVideoListFragment.newInstance(userProfileUuid!!)
            } else {
                // With no edit action and no UUID, no transaction runs and the container stays
                // empty.
                null
            }

        // The fragment is committed only when a destination exists and the fragment is still
        // attached to an activity.
        destinationFragment?.also {
            activity?.also { activity ->
                activity.supportFragmentManager
                        .beginTransaction()
                        .replace(
                            activity.findViewById<FrameLayout>(R.id.routingContainer).id,
                            it,
                            it.javaClass.simpleName
                        )
                        .commit()
            }
        }
    }

    companion object {
        /**
         * This key is shared by newInstance, which writes it, and onCreate, which reads it.
         */
        const val ARG_USER_PROFILE_UUID = "UserProfile.uuid"

        /**
         * Create a new instance of UserProfileRoutingFragment.
         * @param userProfileUuid : Set null for newly created user profile.
         * @return A new instance of fragment UserProfileRoutingFragment.
         */
        fun newInstance(userProfileUuid: UUID? = null) : UserProfileRoutingFragment {
            return UserProfileRoutingFragment().apply {
                arguments = Bundle().apply {
                    // A null UUID leaves the key out of the bundle, so onCreate reads null and the
                    // form treats the profile as new.
                    userProfileUuid?.let { putSerializable(ARG_USER_PROFILE_UUID, it) }
                }
            }
        }
    }
}
