/*
 * Hosts the main screen: a bottom navigation bar swaps fragments in one content container, a
 * floating button starts video recording, and coach marks are queued and gated by
 * coachMarkShouldPresent. onCreate adds the browse fragment only on a fresh start and registers
 * two local broadcast receivers that onDestroy unregisters. Recording goes through
 * launchRecordActivity, which opens the recorder or runs the permission flow; a full grant or a
 * cancelled recording loops back into it. Choosing the profile tab without a signed-in user opens
 * authentication, and success reselects the tab.
 */
package com.melvonix.android.vidi

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.view.MenuItem
import android.widget.FrameLayout

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.auth.AuthenticationActivity
import com.melvonix.android.vidi.common.coachmark.ArrowType
import com.melvonix.android.vidi.common.coachmark.CoachMark
import com.melvonix.android.vidi.common.coachmark.CoachMarkConfiguration
import com.melvonix.android.vidi.common.coachmark.CoachMarksCoordinator
import com.melvonix.android.vidi.data.controller.LocationDataController
import com.melvonix.android.vidi.data.controller.VideoUploadController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.montage.MontagesBrowseFragment
import com.melvonix.android.vidi.userprofile.UserProfileDetailFragment
import com.melvonix.android.vidi.video.record.RecordActivity
import com.melvonix.android.vidi.video.record.hasPermissionsGranted

/**
 * Acts as its own bottom navigation listener and as the coach mark coordinator's listener, so both
 * sets of callbacks arrive on this activity.
 */
class LocationNavigationActivity : BaseActivity(), CoachMarksCoordinator.Listener, BottomNavigationView.OnNavigationItemSelectedListener {

    private var location: Location? = null
    /**
     * Held so onDestroy can unregister the anonymous receiver created in setupLayouts; it stays
     * null until then.
     */
    private var sessionRemovedReceiver: BroadcastReceiver? = null

    companion object {

        // Const
        private val ARG_LOCATION_ID = "locationId"

        // Request code
        private const val REQUEST_AUTHENTICATION = 0x01
        private const val REQUEST_CAMERA = 0x02
        private const val REQUEST_VIDEO_PERMISSIONS = 0x03

        const val EXTRA_PERMISSION_MISSING = "permissionMissing"

        /**
         * Checked and requested as one set; onRequestPermissionsResult expects exactly this many
         * results, three here.
         */
        val VIDEO_PERMISSIONS = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

        /**
         * The intent carries no extras, so onCreate leaves location unset when launched through
         * it.
         */
        fun newLaunchIntent(context: Context): Intent {
            return Intent(context, LocationNavigationActivity::class.java)
        }
    }

    /*
     * Override methods
     */

    /**
     * Activity to allow navigation of app
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_navigation)

        // Setup location view
        if (intent.extras != null) {
            intent.extras.getInt(ARG_LOCATION_ID)?.let {
                location = LocationDataController.getLocationById(it)
            }
        }
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(findViewById<FrameLayout>(R.id.contentContainer).id, MontagesBrowseFragment.newInstance())
                    .commit()
        }

        setupLayouts()
        setupListeners()
        setupCoachMarks()
    }

    override fun onDestroy() {
        super.onDestroy()
        // These receivers are registered in setupLayouts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(VideoUploadController.broadcastReceiver)
        // The session receiver is only set once setupLayouts has run, hence the null-safe
        // unregister.
        sessionRemovedReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_AUTHENTICATION -> {
                // User has logged in successfully through authentication activity
                if (resultCode == Activity.RESULT_OK) {
                    // Setting selectedItemId fires onNavigationItemSelected again, which this time
                    // can find a user profile and show it.
                    findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_profile
                }
            }
            REQUEST_CAMERA -> {
                val data = data ?: return
                data.getBooleanExtra(EXTRA_PERMISSION_MISSING, true)
                // A cancelled recording restarts the permission flow.
                if (resultCode == Activity.RESULT_CANCELED) {
                    requestVideoPermissions()
                }
            }
        }
    }

    private fun shouldShowRequestPermissionRationale(permissions: Array<String>): Boolean {
        // True when at least one of the permissions should have its rationale shown; an empty
        // array gives false.
        return permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
    }

    private fun requestVideoPermissions() {
        // If a rationale is due, the request is only made after the user presses OK; Cancel
        // dismisses the dialog without requesting anything.
        if (shouldShowRequestPermissionRationale(VIDEO_PERMISSIONS)) {
            AlertDialog.Builder(this)
                    .setMessage(getString(R.string.message_record_capture_permission_required))
                    .setPositiveButton(android.R.string.ok, { _, _ ->
                        ActivityCompat.requestPermissions(this@LocationNavigationActivity,
                                VIDEO_PERMISSIONS, REQUEST_VIDEO_PERMISSIONS)
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
        } else {
            ActivityCompat.requestPermissions(this, VIDEO_PERMISSIONS, REQUEST_VIDEO_PERMISSIONS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_VIDEO_PERMISSIONS -> {
                // Recording starts only when every entry is granted; a result array of another
                // length, such as an empty one, is ignored. Three results with RECORD_AUDIO denied
                // return without launching.
                if (grantResults.size == VIDEO_PERMISSIONS.size) {
                    if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                        return
                    }
                    launchRecordActivity()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Looked up before any replacement so the new choice can be compared with what is already
        // shown.
        val currentFragment = supportFragmentManager.findFragmentById(findViewById<FrameLayout>(R.id.contentContainer).id)
        val fragment : Fragment
        when (item.itemId) {
            R.id.navigation_location -> {
                fragment = MontagesBrowseFragment.newInstance()
            }
            R.id.navigation_profile -> {
                // With no signed-in user the tab is not selected and authentication opens instead;
                // onActivityResult reselects the tab on success.
                val userProfile = VidiAccountController.userProfile ?: run {
                    startActivityForResult(AuthenticationActivity.newLaunchIntent(this@LocationNavigationActivity), REQUEST_AUTHENTICATION)
                    return false
                }
                fragment = UserProfileDetailFragment.newInstance(userProfile.uuid)
                title = getString(R.string.title_profile)
            }
            R.id.navigation_record -> {
                // Recording is started by the floating button, so this item never becomes the
                // selected tab.
                return false // Do not select record menu item
            }
            else -> {
                // By default, select location fragment
                fragment = MontagesBrowseFragment.newInstance()
            }
        }

        // Comparing classes keeps the shown fragment: pressing the location tab while browsing
        // keeps the current MontagesBrowseFragment rather than a fresh one.
        if (currentFragment != null && currentFragment.javaClass == fragment.javaClass) {
            // Do not change fragment if it is the same
            return true
        }

        // State loss is allowed because this can run from onActivityResult or a broadcast after
        // the state is saved, where a plain commit throws.
        supportFragmentManager.beginTransaction()
                .replace(findViewById<FrameLayout>(R.id.contentContainer).id, fragment, fragment.javaClass.simpleName)
                .commitAllowingStateLoss()
        return true
    }

    /*
     * Click listeners
     */

    private fun setupLayouts() {
        // When a session is removed, the location tab is selected again. Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(object: BroadcastReceiver() {
            // Selecting the location item goes through onNavigationItemSelected, which swaps back
            // to the browse fragment unless it is already shown.
            override fun onReceive(context: Context?, intent: Intent?) {
                // Reset the bottom navigation item to be location selected
                findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_location
            }
        }.also { sessionRemovedReceiver = it }, IntentFilter("sessionRemovedAction"))

        // The upload controller's shared receiver listens for upload broadcasts only while this
        // activity lives, matching the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(VideoUploadController.broadcastReceiver,
                IntentFilter("com.melvonix.android.vidi.video.upload"))
    }

    private fun setupListeners() {
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener(this)
        findViewById<FloatingActionButton>(R.id.navBarRecordButton).setOnClickListener {
            launchRecordActivity()
        }
    }

    private fun launchRecordActivity() {
        // Either opens the recorder with REQUEST_CAMERA, whose result returns to onActivityResult,
        // or asks for the missing permissions first.
        if (hasPermissionsGranted(this, VIDEO_PERMISSIONS)) {
            startActivityForResult(RecordActivity.newLaunchIntent(this), REQUEST_CAMERA)
        } else {
            requestVideoPermissions()
        }
    }

    /*
     * Coach marks
     */

    override fun coachMarkShouldPresent(coachMark: CoachMark): Boolean {
        // A missing entry counts as zero, so the first check stores 1 and returns true, and every
        // later check reads 1 and returns false, showing each coach mark once.
        val presentationCount = (Installation.current(this).get(coachMark.identifier ?: "") as Int?) ?: 0
        if (presentationCount == 0) {
            Installation.current(this).put(this, coachMark.identifier ?: "", presentationCount + 1)
            return true
        }
        return false
    }

    private fun setupCoachMarks() {
        val configuration = CoachMarkConfiguration.Builder()
                .useArrowImageResources(R.drawable.ic_coachmark_arrow_top_left,
                        R.drawable.ic_coachmark_arrow_top_right,
                        R.drawable.ic_coachmark_arrow_bottom_right,
                        R.drawable.ic_coachmark_arrow_bottom_left)
                .useSwipeGestureImageResources(R.drawable.ic_gesture_swipe_up,
                        R.drawable.ic_gesture_swipe_down,
                        R.drawable.ic_gesture_swipe_left,
                        R.drawable.ic_gesture_swipe_right)
                .setDismissMessage(getString(R.string.coachmark_message_dismiss))
                .build()
        // Registers this activity as host and listener, applies the arrow and swipe drawables
        // configured above, and queues three coach marks, each anchored to a view id with an arrow
        // type, a message and a name.
        CoachMarksCoordinator.setHost(this, this)
                .useConfiguration(configuration)
                .queueCoachMark(co.vidi.android.R.id.searchViewGroup, ArrowType.HIGHLIGHT,
                        getString(R.string.coachmark_message_search_location), "coachMarkSearchLocation")
                .queueCoachMark(R.id.montageCellContainer, ArrowType.SWIPE_LEFT,
                       getString(R.string.coachmark_message_montage), "coachMarkMontage")
                .queueCoachMark(co.vidi.android.R.id.ticketImageView, ArrowType.HIGHLIGHT,
                        getString(R.string.coachmark_message_bookable), "coachMarkBookable")
    }
}
