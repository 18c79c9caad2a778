/*
 * Shows the signed-in account's profile screen: a data-bound header, a referral points label, an
 * upload status strip and a two-tab pager of video lists. onViewCreated first fills the header
 * from the cached profile and refreshes it through VidiAccountController. It then builds the
 * pager, the tab badges and the picture-source dialog, and wires the click handlers. While the
 * fragment is resumed, VideoUploadController callbacks drive the upload strip. A new profile
 * picture comes from the camera or gallery behind runtime permissions, is encoded to Base64 and is
 * sent through UserProfileDataController. Results from the picture and settings screens feed back
 * into updateUI.
 */
package com.melvonix.android.vidi.userprofile

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.Bundle
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.extensions.createCameraOutputFile
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.framework.ui.web.WebViewActivity
import com.melvonix.android.framework.util.IntentFactory
import com.melvonix.android.framework.util.MediaUtils
import com.melvonix.android.framework.util.PermissionsUtils
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.convertToFile
import com.melvonix.android.vidi.getFileFromIntent
import com.melvonix.android.vidi.getOptimisedBase64String
import com.melvonix.android.vidi.auth.AuthenticationActivity
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VideoUploadController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.extension.getFavouritedVideoIds
import com.melvonix.android.vidi.data.extension.getUserProfileByTouristlyId
import com.melvonix.android.vidi.data.model.UserProfile
import com.melvonix.android.vidi.data.model.Video
import com.melvonix.android.vidi.databinding.FragmentUserProfileDetailBinding
import com.melvonix.android.vidi.referral.ReferralActivity
import com.melvonix.android.vidi.settings.SettingsActivity
import com.melvonix.android.vidi.video.VideosListFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import io.branch.referral.Branch
import io.branch.referral.BranchError

import java.io.File
import java.util.UUID

class UserProfileDetailFragment : BaseFragment() {

    companion object {
        private const val ARG_USER_PROFILE_UUID = "userProfile.uuid"

        /**
         * Request codes matched in onActivityResult; camera and gallery results share one branch,
         * and edit-profile has its own.
         */
        private const val REQUEST_CAMERA_CAPTURE = 1
        private const val REQUEST_GALLERY_PICK = 2
        private const val REQUEST_EDIT_PROFILE = 3

        /**
         * Item id of the single options-menu entry, checked in onOptionsItemSelected.
         */
        private const val MENU_ITEM_EDIT = 1

        /**
         * Puts the UUID in the arguments bundle, which the framework keeps when it recreates the
         * fragment.
         */
        fun newInstance(userProfileUuid: UUID): UserProfileDetailFragment {
            val fragment = UserProfileDetailFragment()
            val bundle = Bundle().apply {
                putSerializable(ARG_USER_PROFILE_UUID, userProfileUuid)
            }
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Both lateinit fields are assigned only in setupLayouts, so nothing may read them before it
     * has run.
     */
    private lateinit var viewPagerAdapter: UserProfileViewPagerAdapter
    private lateinit var profilePictureUploadDialog: AlertDialog.Builder

    /**
     * Read once at construction with !!, so the fragment may only be created while
     * VidiAccountController holds a profile; otherwise construction throws. updateUI and the
     * edit-profile result replace it later.
     */
    private var userProfile: UserProfile = VidiAccountController.userProfile!!
    /**
     * Target file of the last camera launch, read back when the camera result arrives; it stays
     * null until startCameraIntent runs.
     */
    private var cameraOutputFile: File? = null

    /**
     * Null until onCreateView binds the layout; every write uses ?., so a missing binding is
     * skipped.
     */
    private var dataBinding: FragmentUserProfileDetailBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is not invoked and the edit item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_profile_detail, container, false)
        // DataBindingUtil.bind attaches the generated binding to the view already inflated instead
        // of inflating a second copy.
        dataBinding = DataBindingUtil.bind(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: the picture tap wired in setupListeners shows profilePictureUploadDialog,
        // which only setupLayouts builds. updateUI's callback reaches the tab custom views only
        // through safe calls, so it tolerates running before setupLayouts attaches them.
        updateUI()
        setupLayouts()
        setupListeners()
    }

    /**
     * Installs this fragment's toolbar as the activity's action bar while started, and onStop
     * removes it so the activity does not keep a toolbar from a stopped fragment's view. A host
     * that is not an AppCompatActivity skips both steps.
     */
    override fun onStart() {
        super.onStart()
        (activity as? AppCompatActivity)?.setSupportActionBar(view!!.findViewById(R.id.toolbar))
    }

    override fun onStop() {
        super.onStop()
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
    }

    override fun onResume() {
        super.onResume()

        // When detached, this returns without touching the strip or registering a listener.
        val ctx = context ?: return

        // Initialise with current data
        if (VideoUploadController.queuedUploadItems.isNotEmpty()) {
            // Shows the strip for the head of the queue: a micro thumbnail made from its
            // "Service.VideoUrl" extra, plus a count. With three queued items the plural form for
            // 3 is chosen, and 3 is also the format argument.
            this.view!!.findViewById<ConstraintLayout>(R.id.uploadStatusViewGroup).visibility = View.VISIBLE
            val intent = VideoUploadController.queuedUploadItems[0]
            val file = ThumbnailUtils.createVideoThumbnail(intent.getStringExtra("Service.VideoUrl"), MediaStore.Video.Thumbnails.MICRO_KIND).convertToFile()
            val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
            Glide.with(ctx).load(file).apply(options).into(this.view!!.findViewById(R.id.statusPreviewImageView))
            this.view!!.findViewById<TextView>(R.id.statusTextView).text = resources.getQuantityString(R.plurals.user_profile_message_uploading, VideoUploadController.queuedUploadItems.size, VideoUploadController.queuedUploadItems.size)
        }

        // Listen to current data
        VideoUploadController.registerListener(object : VideoUploadController.VideoUploadListener {
            // Re-reads the queue head, and an empty queue leaves the strip unchanged. Unlike the
            // initial display in onResume, this also shows the progress bar and gives Glide
            // placeholder and error images.
            override fun onUploadStarted() {
                val intent = VideoUploadController.queuedUploadItems.firstOrNull() ?: return
                val file = ThumbnailUtils.createVideoThumbnail(intent.getStringExtra("Service.VideoUrl"), MediaStore.Video.Thumbnails.MICRO_KIND).convertToFile()
                val numberOfVideosWaitingUpload = VideoUploadController.queuedUploadItems.size

                view!!.findViewById<ConstraintLayout>(R.id.uploadStatusViewGroup).visibility = View.VISIBLE
                view!!.findViewById<ProgressBar>(R.id.uploadStatusProgressBar).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.statusTextView).text = resources.getQuantityString(R.plurals.user_profile_message_uploading, numberOfVideosWaitingUpload, numberOfVideosWaitingUpload)
                val options = RequestOptions().placeholder(R.drawable.ic_profile_placeholder).error(R.drawable.ic_profile_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                Glide.with(ctx).load(file).apply(options).into(view!!.findViewById(R.id.statusPreviewImageView))
            }

            // Hides the whole strip and refreshes the profile so that the new video count reaches
            // the Videos tab badge.
            override fun onUploadSuccess(video: Video) {
                view!!.findViewById<ConstraintLayout>(R.id.uploadStatusViewGroup).visibility = View.GONE
                updateUI()
            }

            // Keeps the strip visible but hides the progress bar and shows the failure text, then
            // reveals the retry and cancel buttons wired in setupListeners.
            override fun onUploadFailed() {
                view!!.findViewById<ConstraintLayout>(R.id.uploadStatusViewGroup).visibility = View.VISIBLE
                view!!.findViewById<ProgressBar>(R.id.uploadStatusProgressBar).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.statusTextView).text = getString(R.string.user_profile_upload_failed)
                toggleUploadActions()
            }

        })
    }

    /**
     * Makes retry and cancel visible; their click handlers set both back to INVISIBLE.
     */
    private fun toggleUploadActions() {
        view!!.findViewById<ImageButton>(R.id.statusRetryButton).visibility = View.VISIBLE
        view!!.findViewById<ImageButton>(R.id.statusCancelButton).visibility = View.VISIBLE
    }

    /**
     * The upload callbacks dereference view!!, so they are only registered between onResume and
     * this point.
     */
    override fun onPause() {
        super.onPause()

        // Unregister to listen to newly uploaded videos
        VideoUploadController.unregisterListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val ctx = context ?: return

        when (requestCode) {

            // Shared branch for picture results; a cancelled or failed pick ends quietly, with no
            // dialog.
            REQUEST_CAMERA_CAPTURE, REQUEST_GALLERY_PICK -> {
                if (resultCode != Activity.RESULT_OK) {
                    return
                }

                // A camera result uses the file recorded in startCameraIntent and ignores data,
                // while a gallery result resolves its file from data. A null file or a failed
                // Base64 encoding both raise MediaException, which the catch below turns into an
                // error dialog.
                try {
                    val file: File = (if (requestCode == REQUEST_CAMERA_CAPTURE) cameraOutputFile else ctx.getFileFromIntent(requestCode, data))
                            ?: throw MediaUtils.MediaException()

                    val base64String: String = file.getOptimisedBase64String() ?: throw MediaUtils.MediaException()
                    // With no signed-in profile the upload is skipped and no message is shown.
                    val userProfile = VidiAccountController.userProfile ?: return

                    // On success updateUI reloads the session, which redraws the header picture;
                    // on failure the error is shown and the UI is left as it is.
                    UserProfileDataController.updateUserProfilePicture(ctx, userProfile, base64String, object : VidiRestClient.SimpleRequestListener {
                        override fun onComplete(error: VidiError?) {
                            if (error != null) {
                                showErrorDialog(error)
                                return
                            }
                            updateUI()
                        }
                    })
                } catch (exception: MediaUtils.MediaException) {
                    // The message is chosen by comparing against
                    // MediaUtils.REQUEST_CAMERA_CAPTURE, and any other code gets the gallery
                    // message.
                    val message = if (requestCode == MediaUtils.REQUEST_CAMERA_CAPTURE) {
                        getString(R.string.fragment_user_profile_detail_dialog_message_error_camera_capture)
                    } else {
                        getString(R.string.fragment_user_profile_detail_dialog_message_error_gallery)
                    }
                    showErrorDialog(Exception(message))
                }
            }

            // After the settings screen returns OK, the profile is re-read from the account
            // controller; if that is null, the old profile stays and no refresh happens.
            REQUEST_EDIT_PROFILE -> {
                if (resultCode != Activity.RESULT_OK) {
                    return
                }

                this.userProfile = VidiAccountController.userProfile ?: return
                updateUI()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Both when blocks run for every permission result, each asking isRequestGranted about a
        // different permission. ALLOW launches the matching picker, NEVER_ASK_AGAIN shows the
        // denied dialog with a matching message, and any other status does nothing.
        when (PermissionsUtils.isRequestGranted(requestCode, permissions, grantResults, this, PermissionsUtils.Permission.CAMERA)) {
            PermissionsUtils.PermissionStatus.ALLOW -> startCameraIntent()
            PermissionsUtils.PermissionStatus.NEVER_ASK_AGAIN -> showDialogForNeverAskAgain(R.string.common_title_permission_denied, R.string.common_message_camera_permission)
            else -> { /* NO-OP */ }
        }

        when (PermissionsUtils.isRequestGranted(requestCode, permissions, grantResults, this, PermissionsUtils.Permission.READ_EXTERNAL_STORAGE)) {
            PermissionsUtils.PermissionStatus.ALLOW -> startGalleryIntent()
            PermissionsUtils.PermissionStatus.NEVER_ASK_AGAIN -> showDialogForNeverAskAgain(R.string.common_title_permission_denied, R.string.common_message_external_storage_permission)
            else -> { /* NO-OP */ }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clears entries already in the menu before adding the edit item, so repeated calls never
        // leave duplicate edit items.
        menu?.clear()

        // SHOW_AS_ACTION_ALWAYS puts the item on the toolbar as an icon rather than in the
        // overflow.
        menu?.add(Menu.NONE, MENU_ITEM_EDIT, Menu.NONE, R.string.title_edit)?.apply {
            setIcon(R.drawable.ic_settings_grey)
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            // Opened for result so that the REQUEST_EDIT_PROFILE branch of onActivityResult can
            // reload the edited profile.
            MENU_ITEM_EDIT -> {
                val ctx = requireContext()
                startActivityForResult(SettingsActivity.newLaunchIntent(ctx), REQUEST_EDIT_PROFILE)
                true
            }
            else -> false
        }
    }

    /**
     * Works in two stages: the binding gets the cached profile at once, then loadCurrentSession
     * reloads it and the callback applies the result.
     */
    private fun updateUI() {
        val ctx = context ?: return

        dataBinding?.userProfile = userProfile

        VidiAccountController.loadCurrentSession(object : VidiRestClient.SimpleRequestListener {
            override fun onComplete(error: VidiError?) {

                // The callback can arrive after the fragment is hidden or gone; returning here
                // keeps it from touching views that may no longer exist.
                if (!isVisible) {
                    return
                }

                // A missing profile after the reload counts as signed out, whatever error came
                // with it.
                val userProfile = VidiAccountController.userProfile
                if (userProfile == null) {
                    logoutUser()
                    return
                }

                // Alert error if needed
                if (error != null) {
                    // UNAUTHORISED signs the user out and NO_CONNECTION is silent. Any other error
                    // shows a dialog, but the code still goes on to apply the profile below.
                    if (error.errorType == VidiError.ErrorType.UNAUTHORISED) {
                        logoutUser()
                        return

                    } else if (error.errorType != VidiError.ErrorType.NO_CONNECTION) {
                        showErrorDialog(error)
                    }
                }

                // Update profile.
                this@UserProfileDetailFragment.userProfile = userProfile
                // Reassigns through the binding so that the data-bound header views pick up the
                // refreshed profile.
                this@UserProfileDetailFragment.dataBinding?.userProfile = this@UserProfileDetailFragment.userProfile

                // The placeholder doubles as the error image, so a picture that fails to load
                // still shows the default avatar.
                val options = RequestOptions().placeholder(R.drawable.ic_profile_placeholder).error(R.drawable.ic_profile_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                Glide.with(ctx).load(this@UserProfileDetailFragment.userProfile.profilePicture).apply(options).into(view!!.findViewById(R.id.profilePictureImageView))

                // Update cache
                UserProfileDataController.getUserProfileByTouristlyId(this@UserProfileDetailFragment.userProfile.touristlyId!!)?.profilePicture = this@UserProfileDetailFragment.userProfile.profilePicture

                // Update attributes in tab
                this@UserProfileDetailFragment.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(TabItem.VIDEOS.index)?.customView?.findViewById<TextView>(R.id.sizeTextView)?.text = this@UserProfileDetailFragment.userProfile.videoIds.size.toString()
                // The Videos badge comes from the profile's video id list and the Likes badge from
                // the favourites held by the current Installation, so both badges change together
                // on each refresh.
                this@UserProfileDetailFragment.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(TabItem.LIKES.index)?.customView?.findViewById<TextView>(R.id.sizeTextView)?.text = Installation.current(ctx).getFavouritedVideoIds(ctx).size.toString()
            }
        })
    }

    private fun setupLayouts() {
        // If either is missing, setup ends here and the lateinit fields stay unassigned.
        val activity = activity ?: return
        val context = context ?: return

        // Points come from Branch rewards; a load error shows 0 rather than leaving the label
        // empty.
        Branch.getInstance().loadRewards(object : Branch.BranchReferralStateChangedListener {
            override fun onStateChanged(changed: Boolean, error: BranchError?) {
                val points: Int = if (error == null) {
                    Branch.getInstance().credits
                } else 0

                // The view is gone when the user has left the screen meanwhile.
                view?.findViewById<TextView>(R.id.pointsTextView)?.text = getString(R.string.fragment_user_profile_detail_title_points, points)
            }

        })

        // childFragmentManager ties the tab fragments to this fragment's lifecycle rather than the
        // activity's.
        viewPagerAdapter = UserProfileViewPagerAdapter(childFragmentManager)
        view!!.findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter

        // Each tab gets an inflated custom view with a count and a label. These first counts come
        // from the current profile, and updateUI rewrites sizeTextView later.
        val videosTabView = LayoutInflater.from(context).inflate(R.layout.tab_user_profile, null).apply {
            findViewById<TextView>(R.id.sizeTextView).text = userProfile.videoIds.size.toString()
            findViewById<TextView>(R.id.labelTextView).text = getString(R.string.title_videos)
        }
        val favouritesTabView = LayoutInflater.from(context).inflate(R.layout.tab_user_profile, null).apply {
            findViewById<TextView>(R.id.sizeTextView).text = Installation.current(context).getFavouritedVideoIds(context).size.toString()
            findViewById<TextView>(R.id.labelTextView).text = getString(R.string.title_likes)
        }

        // getTabAt returns null for an index with no tab, and the ?. then skips that assignment.
        view!!.findViewById<TabLayout>(R.id.tabLayout).run {
            getTabAt(TabItem.VIDEOS.index)?.customView = videosTabView
            getTabAt(TabItem.LIKES.index)?.customView = favouritesTabView
        }

        // Item order sets the meaning of which: index 0 is Take Photo and index 1 is Choose from
        // Library, matching the cases below.
        val items = arrayOf<CharSequence>(getString(R.string.fragment_user_profile_detail_dialog_button_take_photo), getString(R.string.fragment_user_profile_detail_dialog_button_choose_from_library))
        profilePictureUploadDialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.fragment_user_profile_detail_dialog_title_change_profile_picture))
                .setItems(items, DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        0 -> { // Take Photo
                            // When the permission is already granted the picker starts at once;
                            // otherwise the request is made, and onRequestPermissionsResult starts
                            // the picker on ALLOW.
                            if (PermissionsUtils.isPermissionGranted(activity, PermissionsUtils.Permission.CAMERA)) {
                                startCameraIntent()
                            } else {
                                PermissionsUtils.requestPermission(this, PermissionsUtils.Permission.CAMERA)
                            }
                        }

                        1 -> { // Choose from Library
                            if (PermissionsUtils.isPermissionGranted(activity, PermissionsUtils.Permission.READ_EXTERNAL_STORAGE)) {
                                startGalleryIntent()
                            } else {
                                PermissionsUtils.requestPermission(this, PermissionsUtils.Permission.READ_EXTERNAL_STORAGE)
                            }
                        }
                    }
                })
    }

    /**
     * Must run after setupLayouts. ctx is captured once and reused by the launch handlers.
     */
    private fun setupListeners() {
        val ctx = context ?: return

        view!!.findViewById<ImageView>(R.id.profilePictureImageView).setOnClickListener {
            profilePictureUploadDialog.show()
        }

        view!!.findViewById<TextView>(R.id.referralTextView).setOnClickListener {
            val intent = ReferralActivity.newLaunchIntent(ctx)
            startActivity(intent)
        }

        view!!.findViewById<TextView>(R.id.websiteTextView).setOnClickListener {
            val intent = Intent(ctx, WebViewActivity::class.java).apply {
                putExtra("WebViewActivity.title", userProfile.fullName)
                putExtra("WebViewActivity.url", userProfile.website.toString())
            }
            startActivity(intent)
        }

        // Puts the strip back into its uploading state before asking the controller to retry; the
        // count text uses the queue size at the moment of the tap.
        view!!.findViewById<ImageButton>(R.id.statusRetryButton).setOnClickListener {
            view!!.findViewById<ImageButton>(R.id.statusRetryButton).visibility = View.INVISIBLE
            view!!.findViewById<ImageButton>(R.id.statusCancelButton).visibility = View.INVISIBLE
            view!!.findViewById<ProgressBar>(R.id.uploadStatusProgressBar).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.statusTextView).text = resources.getQuantityString(R.plurals.user_profile_message_uploading, VideoUploadController.queuedUploadItems.size, VideoUploadController.queuedUploadItems.size)
            VideoUploadController.retryUploadVideo(ctx)
        }

        // Hides both buttons and the whole strip, then cancels. The strip reappears only when an
        // upload callback or onResume shows it again.
        view!!.findViewById<ImageButton>(R.id.statusCancelButton).setOnClickListener {
            view!!.findViewById<ImageButton>(R.id.statusRetryButton).visibility = View.INVISIBLE
            view!!.findViewById<ImageButton>(R.id.statusCancelButton).visibility = View.INVISIBLE
            view!!.findViewById<ConstraintLayout>(R.id.uploadStatusViewGroup).visibility = View.GONE
            VideoUploadController.cancelUploadVideo()
        }
    }

    /**
     * The output file is created first and kept in cameraOutputFile, which is how onActivityResult
     * later finds the photo.
     */
    private fun startCameraIntent() {
        val ctx = context ?: return
        val file = ctx.createCameraOutputFile(Bitmap.CompressFormat.JPEG)
        cameraOutputFile = file
        startActivityForResult(IntentFactory.newCameraIntent(ctx, file), MediaUtils.REQUEST_CAMERA_CAPTURE)
    }

    /**
     * No file is prepared here; the picked image is located afterwards from the result Intent.
     */
    private fun startGalleryIntent() {
        startActivityForResult(IntentFactory.newGalleryIntent(), MediaUtils.REQUEST_GALLERY_PICK)
    }

    /**
     * Signs out of both the account controller and Branch before opening authentication; this
     * method does not finish the current activity.
     */
    private fun logoutUser() {
        val ctx = context ?: return

        VidiAccountController.logout()
        Branch.getInstance().logout()
        startActivity(AuthenticationActivity.newLaunchIntent(ctx))
    }

    /**
     * Fixed tab order; index serves as both the pager position and the TabLayout tab index.
     */
    enum class TabItem(val index: Int) {
        VIDEOS(0),
        LIKES(1);

        companion object {
            /**
             * Linear search over the values; a position with no entry, such as 5 or -1, falls back
             * to VIDEOS.
             */
            fun pageFromPosition(position: Int): TabItem {
                for (item in values()) {
                    if (item.index == position) {
                        return item
                    }
                }

                return VIDEOS
            }
        }
    }

    /**
     * The pager builds each page through getItem, which returns a new VideosListFragment every
     * time it is called.
     */
    private class UserProfileViewPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            // The page count follows TabItem, which has two entries.
            return TabItem.values().size
        }

        override fun getItem(position: Int): Fragment {
            return when (TabItem.pageFromPosition(position)) {
                TabItem.VIDEOS -> {
                    // The Videos tab lists the signed-in account's videos, and a null profile
                    // passes a null uuid through. The Likes tab lists favourites only.
                    val userProfile = VidiAccountController.userProfile
                    VideosListFragment.newInstance(userProfile?.uuid)
                }
                TabItem.LIKES -> VideosListFragment.newInstance(showFavouritesOnly = true)
            }
        }
    }
}
