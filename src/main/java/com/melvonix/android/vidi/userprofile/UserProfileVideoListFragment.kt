/*
 * Shows one user profile's header (bound fields, profile picture and a website link) and nests the
 * list of that profile's videos beneath it. onCreate looks up the profile through the data
 * controller using the UUID argument. onViewCreated depends on that lookup: when no profile was
 * found it finishes the activity, and otherwise it fills the child container, binds the data,
 * loads the picture and sets the action bar title. Because the website click listener reads
 * userProfile when the tap happens, it always sees the profile that was resolved in onCreate.
 */
package com.melvonix.android.vidi.userprofile

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.ui.web.WebViewActivity
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.model.UserProfile
import com.melvonix.android.vidi.databinding.FragmentUserProfileVideoBinding
import com.melvonix.android.vidi.video.VideosListFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.util.UUID

class UserProfileVideoListFragment : BaseFragment() {

    /**
     * This stays null until onCreateView binds the inflated layout to the generated binding class.
     */
    private var dataBinding: FragmentUserProfileVideoBinding? = null

    private lateinit var userProfile: UserProfile

    /**
     * The uuid argument from newInstance is required: the hard cast throws when it is absent.
     * userProfile is assigned only when the controller finds a matching profile, and later methods
     * read it. Without one (as after the process was restored) onViewCreated closes the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This makes the fragment receive the options menu callbacks.
        setHasOptionsMenu(true)

        // RequireArguments
        (arguments?.getSerializable(ARG_USER_PROFILE_UUID) as UUID)
                .run { UserProfileDataController.getUserProfileByUuid(this)?.also { userProfile = it } }
    }

    /**
     * The view is inflated as a normal view and then bound, so dataBinding wraps this same view
     * hierarchy.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_user_profile_video, container, false)
                    .apply { dataBinding = DataBindingUtil.bind(this) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing is set up when the fragment is not attached to a context.
        val context = this.context ?: return
        if (!::userProfile.isInitialized) {
            activity?.finish()
            return
        }

        // The child container is looked up in the activity's view hierarchy and filled through the
        // activity's fragment manager, and the nested list is given the same UUID that was
        // resolved here.
        activity?.also { safeActivity ->
            safeActivity.supportFragmentManager
                    .beginTransaction()
                    .replace(
                            safeActivity.findViewById<FrameLayout>(R.id.childContainer).id,
                            VideosListFragment.newInstance(userProfile.uuid)
                    )
                    .commit()
        }

        // The profile is passed to the layout's binding variable, so bound fields show its data.
        dataBinding?.setUserProfile(userProfile)

        // Display profile picture
        val requestOptions = RequestOptions()
                .placeholder(R.drawable.ic_profile_placeholder)
                .error(R.drawable.ic_profile_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
        // The placeholder image shows while loading and again on failure; DiskCacheStrategy.ALL
        // keeps both the original and the transformed image on disk.
        Glide.with(context)
                .load(userProfile.profilePicture)
                .apply(requestOptions)
                .into(this.view!!.findViewById<ImageView>(R.id.profilePictureImageView))

        // Load the website
        this.view!!.findViewById<TextView>(R.id.websiteTextView).setOnClickListener {
            // The context is fetched at click time rather than captured, so it belongs to the
            // activity the fragment is attached to when the user taps.
            startActivity(Intent(requireContext(), WebViewActivity::class.java).apply {
                putExtra("WebViewActivity.title", userProfile.fullName)
                putExtra("WebViewActivity.url", userProfile.website.toString())
            })
        }

        // Update Action Bar title
        (activity as BaseActivity).supportActionBar?.title = getString(R.string.title_profile)
    }

    companion object {
        /**
         * This key is private and its value differs from the routing fragment's key, so callers
         * must build instances through newInstance.
         */
        private const val ARG_USER_PROFILE_UUID = "userProfile.uuid"

        /**
         * The UUID parameter is non-null because onCreate hard-casts the argument and would throw
         * if it were missing.
         */
        fun newInstance(userProfileUuid: UUID): UserProfileVideoListFragment =
                UserProfileVideoListFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(ARG_USER_PROFILE_UUID, userProfileUuid)
                    }
                }
    }
}
