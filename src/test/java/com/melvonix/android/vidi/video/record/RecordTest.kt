/*
 * Robolectric tests drive the video-recording flow from the main screen's record button through a
 * faked camera capture, preview playback, place tagging and posting, which hands the clip to
 * UploadVideoService. They also cover the camera-permission explanation, posting while logged out,
 * an upload that completes or fails, and the place list's location requests. setUp clears static
 * state that survives between tests (upload queue, listeners, broadcast receiver, FileProvider
 * cache) and puts the device at the towers. startRecording must run before tagNearestPlace,
 * because the preview fragment it leaves is what tagging clicks. startedUpload drains
 * Robolectric's queue of started services, so each call only sees services started after the
 * previous call.
 */
package com.melvonix.android.vidi.video.record

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.maps.model.LatLng
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.LocationNavigationActivity
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.auth.AuthenticationActivity
import com.melvonix.android.vidi.data.awaitMain
import com.melvonix.android.vidi.data.controller.UploadVideoService
import com.melvonix.android.vidi.data.controller.VideoDataController
import com.melvonix.android.vidi.data.controller.VideoUploadController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.extension.setSelectedLocation
import com.melvonix.android.vidi.data.loaded
import com.melvonix.android.vidi.data.logIn
import com.melvonix.android.vidi.data.model.Location as VidiLocation
import com.melvonix.android.vidi.data.model.Video
import com.melvonix.android.vidi.data.model.VidiPlace
import com.melvonix.android.vidi.data.setUpVidiData
import com.melvonix.android.vidi.data.startScreen
import com.melvonix.android.vidi.userprofile.UserProfileActivity
import com.melvonix.android.vidi.video.VideosListFragment
import androidx.test.platform.app.InstrumentationRegistry
import org.json.JSONArray
import com.melvonix.android.vidi.video.recordlocation.RecordLocationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class RecordTest {
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric
     * provides at that moment instead of one captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Data is set up first, then the upload controller's pending upload and listeners are
        // dropped, so upload state from an earlier test cannot reach the status views or
        // queuedUploadItems checked here.
        setUpVidiData()
        VideoUploadController.cancelUploadVideo()
        VideoUploadController.unregisterListeners()
        // The broadcast manager outlives each test's app; earlier main screens registered the receiver on it.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(VideoUploadController.broadcastReceiver)
        // The shadowed MimeTypeMap knows no extensions until they are added, and the recorded
        // clips are .mp4 files.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        // The device stands by the Petronas Twin Towers.
        val locationManager = app.getSystemService(LocationManager::class.java)
        // The provider is enabled before the fix is simulated. The place list ranks by this
        // position, so tagNearestPlace's first row is expected to be the towers.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is stamped with the current time so it reads as a fresh reading.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 3.1579; longitude = 101.7116; time = System.currentTimeMillis()
        })
        // Only location is granted here. Video permissions are granted in startRecording, so the
        // permission test can start without them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // FileProvider keeps each authority's roots in a static cache; this test process reuses it.
        (android.support.v4.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Where startup leaves the main screen.
        Installation.current(app).setSelectedLocation(app, LatLng(3.139, 101.6869))
    }

    @Test
    fun recordTagAndPost() {
        // The test requires a null result from logIn before it opens any screen, so the main
        // screen starts logged in.
        assertNull(logIn("ben@example.com", "ben-pass-2"))
        val main = Robolectric.buildActivity(LocationNavigationActivity::class.java).setup().get()
        val record = startRecording(main)
        val preview = record.supportFragmentManager.findFragmentByTag("RecordPreviewFragment") as RecordPreviewFragment
        // The preview learns its clip only through this argument, which is the path later compared
        // with the upload intent.
        val videoPath = preview.arguments!!.getString(RecordPreviewFragment.ARG_RECORD_PREVIEW_VIDEO_URL)!!
        // startRecording wrote 2048 bytes to the capture target, so this length shows the preview
        // points at the captured file.
        assertEquals(2048L, File(videoPath).length())
        assertTrue(preview.requireView().findViewById<PlayerView>(R.id.previewExoPlayer).player.playWhenReady)
        // A prompt covers the preview a moment (paused, not stopped): it plays again on a new player.
        val shown = preview.requireView().findViewById<PlayerView>(R.id.previewExoPlayer).player
        // Pause then resume through the instrumentation reproduces the activity half of a brief
        // interruption. The fragments are not yet resumed.
        InstrumentationRegistry.getInstrumentation().apply { callActivityOnPause(record); callActivityOnResume(record) }
        // and, as the system does after onResume, the fragments resume.
        android.support.v4.app.FragmentActivity::class.java.getDeclaredMethod("onPostResume").apply { isAccessible = true }.invoke(record)
        // A different player instance shows the old one was let go on pause and rebuilt on resume.
        // The next assertion shows it plays on its own.
        assertNotSame(shown, preview.requireView().findViewById<PlayerView>(R.id.previewExoPlayer).player)
        assertTrue(preview.requireView().findViewById<PlayerView>(R.id.previewExoPlayer).player.playWhenReady)

        tagNearestPlace(record, preview)
        // The label shows the place chosen in the list, which must be the towers given the fix set
        // in setUp.
        assertEquals("Petronas Twin Towers", preview.requireView().findViewById<TextView>(R.id.locationNameTextView).text.toString())

        preview.requireView().findViewById<View>(R.id.postViewGroup).performClick()
        val upload = startedUpload()!!
        assertEquals(videoPath, upload.getStringExtra(UploadVideoService.SERVICE_ARG_VIDEO_URL))
        // The upload carries the tagged place itself, checked through its id, not just its label.
        assertEquals("kl-petronas-twin-towers", (upload.getSerializableExtra(UploadVideoService.SERVICE_ARG_VIDI_PLACE) as VidiPlace).id)
        // Posting closes the record screen.
        assertTrue(record.isFinishing)
    }

    @Test
    fun withoutPermissionsTheRecordButtonExplainsAndAsks() {
        // With the rationale flag set for the camera and no video permissions granted, tapping
        // record must explain before asking.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val main = Robolectric.buildActivity(LocationNavigationActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navBarRecordButton).performClick()

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.message_record_capture_permission_required), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The permission request runs from a posted task, so the looper is idled before the
        // request is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Every video permission is requested, in the order of VIDEO_PERMISSIONS.
        assertEquals(LocationNavigationActivity.VIDEO_PERMISSIONS.toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun postingWhenLoggedOutOpensLogIn() {
        // No logIn here, so the main screen starts logged out.
        val main = Robolectric.buildActivity(LocationNavigationActivity::class.java).setup().get()
        val record = startRecording(main)
        val preview = record.supportFragmentManager.findFragmentByTag("RecordPreviewFragment") as RecordPreviewFragment
        tagNearestPlace(record, preview)

        preview.requireView().findViewById<View>(R.id.postViewGroup).performClick()
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(record).nextStartedActivity.component!!.className)
        // Posting while logged out opens log-in and starts no upload service.
        assertNull(startedUpload())
    }

    @Test
    fun uploadRunsInTheServiceAndTheVideoJoinsTheProfile() {
        assertNull(logIn("ben@example.com", "ben-pass-2"))
        // One favourite id makes the likes list hold exactly one video, a count this test later
        // checks is unchanged.
        Installation.current(app).put(app, "favouriteVideoIds", JSONArray(listOf(1)))
        // Ben has looked at his own profile page from a video, and gone back.
        val own = startScreen(UserProfileActivity::class.java, UserProfileActivity.newLaunchIntent(app, VidiAccountController.userProfile!!.uuid))
        awaitMain { own.get().supportFragmentManager.fragments.any { it is VideosListFragment && it.isResumed } }
        own.pause().stop().destroy()
        val main = Robolectric.buildActivity(LocationNavigationActivity::class.java).setup().get()
        val videos = profileVideos(main)
        // The grid size before posting is the base for the plus-one checks below.
        val before = videos.adapter!!.itemCount
        // The likes list is the child fragment whose ARG_SHOW_FAVOURITES_ONLY argument is true.
        val likes = main.supportFragmentManager.findFragmentByTag("UserProfileDetailFragment")!!.childFragmentManager.fragments
            .first { it.arguments?.getSerializable(VideosListFragment.ARG_SHOW_FAVOURITES_ONLY) == true }
            .view!!.findViewById<RecyclerView>(R.id.videosRecyclerView)
        awaitMain { likes.adapter!!.itemCount == 1 }
        val record = startRecording(main)
        val preview = record.supportFragmentManager.findFragmentByTag("RecordPreviewFragment") as RecordPreviewFragment
        tagNearestPlace(record, preview)
        preview.requireView().findViewById<View>(R.id.postViewGroup).performClick()

        // The upload intent is run through the service directly, because Robolectric does not run
        // started services by itself.
        Robolectric.buildIntentService(UploadVideoService::class.java, startedUpload()).create().handleIntent()
        // Success shows up on the main screen: one more video in the user's grid.
        awaitMain { videos.adapter!!.itemCount == before + 1 }
        // Once done, the upload status bar is hidden and, below, the queue is empty.
        assertEquals(View.GONE, main.findViewById<View>(R.id.uploadStatusViewGroup).visibility)
        assertEquals(1, likes.adapter!!.itemCount) // a new video is no like
        // The profile's id list grows by one as well, matching the grid.
        assertEquals(before + 1, VidiAccountController.userProfile!!.videoIds.size)
        assertTrue(VideoUploadController.queuedUploadItems.isEmpty())

        // It shows at the tagged place: among the videos within a kilometre of the towers.
        val towers = VidiLocation("Petronas Twin Towers", 0).apply { latitude = 3.1579; longitude = 101.7116 }
        // It stays null until the listener fires, so the wait below ends only after a load
        // returns.
        var near: List<Video>? = null
        // A distance of 1 with the towers as centre is the kilometre radius the comment above
        // describes.
        VideoDataController.loadVideos(app, location = towers, distance = 1f, listener = loaded { near = it })
        awaitMain { near != null }
        // The largest id in the profile is taken as the video just posted, and it must be in the
        // nearby results.
        assertTrue(VidiAccountController.userProfile!!.videoIds.maxOrNull() in near!!.map { it.id })
    }

    @Test
    fun aFailedUploadOffersRetryAndCancelDropsIt() {
        assertNull(logIn("ben@example.com", "ben-pass-2"))
        val main = Robolectric.buildActivity(LocationNavigationActivity::class.java).setup().get()
        profileVideos(main)
        // A readable clip is made in the cache directory so the upload can be queued as if
        // recorded.
        val clip = decodableVideo(File(app.cacheDir, "gone.mp4"))
        VideoUploadController.uploadVideo(main, clip.path, VidiPlace("kl-klcc-park", "KLCC Park", ""), false)
        val upload = startedUpload()
        // The file is deleted after the service intent exists but before the service runs, so the
        // service finds no file.
        clip.delete() // the file is gone before the service reads it

        Robolectric.buildIntentService(UploadVideoService::class.java, upload).create().handleIntent()
        // The failure reaches the screen asynchronously, so the test waits for the retry button.
        awaitMain { main.findViewById<View>(R.id.statusRetryButton).visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.user_profile_upload_failed), main.findViewById<TextView>(R.id.statusTextView).text.toString())
        main.findViewById<View>(R.id.statusRetryButton).performClick()
        // Retry starts the service again with an intent equal to the first one.
        assertEquals(upload, startedUpload())

        main.findViewById<View>(R.id.statusCancelButton).performClick()
        // Cancel hides the status bar and, below, removes the upload from the queue.
        assertEquals(View.GONE, main.findViewById<View>(R.id.uploadStatusViewGroup).visibility)
        assertTrue(VideoUploadController.queuedUploadItems.isEmpty())
    }

    @Test
    fun thePlaceListAsksForALocationOnlyWhileShown() {
        val locationManager = app.getSystemService(LocationManager::class.java)
        // Clearing every provider's last known location leaves the list with no fix, so it must
        // ask for updates.
        locationManager.allProviders.forEach { shadowOf(locationManager).setLastKnownLocation(it, null) } // no fix yet
        val places = Robolectric.buildActivity(RecordLocationActivity::class.java, RecordLocationActivity.newLaunchIntent(app)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one GPS request exists while the list is shown.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size)

        places.pause().stop() // another screen covers it
        // Stopping the screen removes its GPS request.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
        places.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // Coming back registers one request again, not a second one on top.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size)
    }

    /** The upload the app started, if any (the SDKs start services of their own). */
    private fun startedUpload(): Intent? = generateSequence { shadowOf(app).nextStartedService }
        .firstOrNull { it.component?.className == UploadVideoService::class.java.name }

    /** Taps record with the video permissions granted and answers the capture as the camera app would. */
    private fun startRecording(main: LocationNavigationActivity): RecordActivity {
        // Permissions are granted before the tap so the button opens the record screen instead of
        // asking.
        shadowOf(app).grantPermissions(*LocationNavigationActivity.VIDEO_PERMISSIONS)
        main.findViewById<View>(R.id.navBarRecordButton).performClick()
        // The record screen is built from the intent the main screen started for a result, as the
        // system would launch it.
        val record = Robolectric.buildActivity(RecordActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        // The first item of the dialog the record screen shows must lead to a video capture, as
        // the next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val capture = shadowOf(record).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The capture target is found by the Uri's last segment in the external cache directory.
        // Byte i is i.toByte(), so values wrap (200 becomes -56) and the file is 2048 bytes.
        File(app.externalCacheDir, output.lastPathSegment!!).writeBytes(ByteArray(2048) { i -> i.toByte() })
        // The camera's answer is OK with the same Uri as data.
        shadowOf(record).receiveResult(capture, Activity.RESULT_OK, Intent().setData(output))
        // Idling lets the preview fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val preview = record.supportFragmentManager.findFragmentByTag("RecordPreviewFragment") as RecordPreviewFragment
        // The preview's file keeps its captured bytes and gains metadata for thumbnails.
        decodableVideo(File(preview.arguments!!.getString(RecordPreviewFragment.ARG_RECORD_PREVIEW_VIDEO_URL)!!))
        return record
    }

    /** Next opens the place list; the nearest place is tapped and handed back to the preview. */
    private fun tagNearestPlace(record: RecordActivity, preview: RecordPreviewFragment) {
        // Next starts the place list for a result.
        preview.requireView().findViewById<View>(R.id.nextViewGroup).performClick()
        val pick = shadowOf(record).nextStartedActivityForResult.intent
        val places = Robolectric.buildActivity(RecordLocationActivity::class.java, pick).setup().get()
        // Idling lets the place list load and lay out its rows before the first row is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        places.findViewById<RecyclerView>(R.id.placesRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Choosing a row finishes the list with a result.
        assertTrue(places.isFinishing)
        // The list's result code and intent are passed back to the record screen by hand, because
        // separate Robolectric activities do not exchange results themselves.
        shadowOf(record).receiveResult(pick, shadowOf(places).resultCode, shadowOf(places).resultIntent)
    }

    /** Opens the profile tab and returns the grid of the user's own videos once loaded. */
    private fun profileVideos(main: LocationNavigationActivity): RecyclerView {
        // Selecting the profile tab adds the profile fragment. Idling lets that happen before the
        // lookup.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_profile
        shadowOf(Looper.getMainLooper()).idle()
        val profile = main.supportFragmentManager.findFragmentByTag("UserProfileDetailFragment")!!
        // The first child fragment is taken to be the user's own videos.
        val grid = profile.childFragmentManager.fragments.first().view!!.findViewById<RecyclerView>(R.id.videosRecyclerView)
        // The wait requires at least one video, so a user with none would never pass it.
        awaitMain { grid.adapter!!.itemCount > 0 }
        return grid
    }

    /** Lets the media framework read a thumbnail of the file, as a phone decodes a real video. */
    private fun decodableVideo(file: File): File {
        // An existing file, such as a captured clip, is kept. Only a missing one is filled with
        // 2048 zero bytes.
        if (!file.exists()) file.writeBytes(ByteArray(2048))
        // Metadata is keyed by absolute path, so it applies only to this exact file.
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64")
        // The duration is 1000 ms.
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        // Frame times are in microseconds, so 500_000 is 0.5 s, the middle of the 1000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(file.absolutePath, 500_000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
        return file
    }
}
