/*
 * Shows a recorded or gallery video in a looping ExoPlayer and lets the user tag a place, copy a
 * recording to external storage and post it. newInstance stores the video path and gallery flag as
 * arguments, and onCreate reads them back. A new player is built in each onResume and released on
 * onPause or onStop. Next opens RecordLocationActivity, and onActivityResult passes the chosen
 * place to setTaggedLocation, which swaps Next for Post. Post needs a signed-in user, then saves,
 * pauses, hands the video to VideoUploadController and finishes the host activity.
 */
package com.melvonix.android.vidi.video.record

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.auth.AuthenticationActivity
import com.melvonix.android.vidi.data.controller.VideoUploadController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.model.VidiPlace
import com.melvonix.android.vidi.video.recordlocation.RecordLocationActivity
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlinx.android.synthetic.main.fragment_record_preview.*

import java.io.File

class RecordPreviewFragment : BaseFragment() {

    // setup video player
    private lateinit var bandwidthMeter: DefaultBandwidthMeter
    private lateinit var dataSourceFactory: DefaultDataSourceFactory
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Stays null until a place comes back from the location picker, and Post does nothing while it
     * is null.
     */
    private var taggedLocation: VidiPlace? = null
    /**
     * Set once the copy has run, so a later call from Post does not copy the file or show the
     * snackbar again.
     */
    private var isVideoSaved = false

    /**
     * Empty until onCreate reads the arguments, and onResume hands it to initialiseVideoPlayer.
     */
    private var videoUrl = ""
    private var isGalleryVideo = false


    /**
     * A null place only hides the location label and leaves the Next and Post buttons as they are.
     * A non-null place shows its name and replaces Next with Post.
     */
    private fun setTaggedLocation(place: VidiPlace?) {
        taggedLocation = place
        if (place == null) {
            this.locationNameViewGroup.visibility = View.GONE
        } else {
            this.locationNameViewGroup.visibility = View.VISIBLE
            this.locationNameTextView.text = place.name
            this.nextViewGroup.visibility = View.GONE
            this.postViewGroup.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // init video player params here as they are independent of view
        bandwidthMeter = DefaultBandwidthMeter()
        // Built once per fragment and reused by every player that initialiseVideoPlayer creates.
        dataSourceFactory =
            DefaultDataSourceFactory(context, Util.getUserAgent(context, activity?.packageName), bandwidthMeter)

        // parse params from bundle
        arguments?.let { bundle ->
            videoUrl =  bundle.getString(ARG_RECORD_PREVIEW_VIDEO_URL).toString()
            isGalleryVideo = bundle.getBoolean(ARG_RECORD_PREVIEW_IS_GALLERY_VIDEO)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Post and the location label start hidden, and only setTaggedLocation with a non-null
        // place shows them.
        this.locationNameViewGroup.visibility = View.GONE
        this.postViewGroup.visibility = View.GONE

        // Gallery videos get no save button, and saveVideoExternally also returns early for them.
        if (isGalleryVideo) this.saveVideoViewGroup.visibility = View.GONE
        else this.saveVideoViewGroup.setOnClickListener { saveVideoExternally() }

        setupUI()
    }

    private fun setupUI() {
        // If the fragment has no context yet, no click listeners are attached.
        val context = this.context ?: return

        this.closeButton.setOnClickListener { activity?.onBackPressed() }

        this.nextViewGroup.setOnClickListener {
            this.context?.let{ cxt ->
                val intent = RecordLocationActivity.newLaunchIntent(cxt)
                startActivityForResult(intent,
                    RECORD_LOCATION_ACTIVITY_REQUEST
                )
            }
        }

        this.postViewGroup.setOnClickListener {
            // check is user authenticated
            if (VidiAccountController.userProfile == null) {
                // A user who is not signed in is sent to sign in and must tap Post again
                // afterwards, because nothing resumes the post.
                val intent = AuthenticationActivity.newLaunchIntent(this.context!!)
                startActivity(intent)
                return@setOnClickListener
            }

            // The order matters: the recording is copied first, then playback stops, then the
            // upload starts and the activity finishes.
            taggedLocation?.let { place ->
                saveVideoExternally() // if user hasn't save the video yet, we save it for them when they post it
                simpleExoPlayer?.playWhenReady = false
                uploadVideo(context, videoUrl, place)
            }
        }

        // Reopens the picker with the same request code, so a new pick replaces the tagged place.
        this.locationNameViewGroup.setOnClickListener {
            val intent = RecordLocationActivity.newLaunchIntent(context)
            startActivityForResult(intent,
                RECORD_LOCATION_ACTIVITY_REQUEST
            )
        }
    }

    /**
     * The host activity is finished as soon as the controller call returns, so this screen does
     * not wait for the upload to end.
     */
    private fun uploadVideo(context: Context, videoUrl: String, vidiPlace: VidiPlace) {
        VideoUploadController.uploadVideo(context, videoUrl, vidiPlace, isGalleryVideo)
        activity?.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or a result for another request leaves the current place unchanged.
        if (requestCode == RECORD_LOCATION_ACTIVITY_REQUEST && resultCode == Activity.RESULT_OK) {
            // The extra key has to match the key RecordLocationActivity uses when it sets its
            // result.
            val vidiPlace = data?.getSerializableExtra("RecordLocation.vidiPlace") as VidiPlace
            setTaggedLocation(vidiPlace)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume builds a fresh player; the one from the last session was released in onPause
        // or onStop.
        initialiseVideoPlayer(videoUrl)
    }

    override fun onPause() {
        super.onPause()
        // releasePlayer is also called from onStop, and the second call does nothing because the
        // player is already null.
        releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    /**
     * Runs at most once per fragment and never for gallery videos.
     */
    private fun saveVideoExternally() {
        if (!isVideoSaved && !isGalleryVideo) {
            // save the video to device
            val saveDirectory = File(Environment.getExternalStorageDirectory().getPath() + "/${getString(R.string.app_name)}/${videoUrl.split("/").last()}")
            if (!saveDirectory.exists()) saveDirectory.mkdir()
            val sourceFile = File(videoUrl)
            // Overwrite is true, so an existing file at the target is replaced.
            sourceFile.copyTo(saveDirectory, true)
            Snackbar.make(this.parentViewGroup, getString(R.string.message_record_preview_save_successfully), Snackbar.LENGTH_SHORT).show()
            isVideoSaved = true
        }
    }

    /**
     * Uses a new track selector for each player. Playback starts as soon as the player is ready,
     * loops forever and has no on-screen controls. Zoom resize fills the view and crops any edges
     * that do not fit.
     */
    private fun initialiseVideoPlayer(videoUrl: String) {
        val videoTrackSelectionFactory: TrackSelection.Factory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl))
        trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
        simpleExoPlayer?.prepare(mediaSource)
        simpleExoPlayer?.playWhenReady = true
        simpleExoPlayer?.repeatMode = Player.REPEAT_MODE_ALL
        this.previewExoPlayer.player = simpleExoPlayer
        this.previewExoPlayer.useController = false
        this.previewExoPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }

    /**
     * Nulls both references, so the next onResume builds a fresh player and a repeated call
     * returns at once.
     */
    private fun releasePlayer() {
        if (simpleExoPlayer == null) {
            return
        }
        simpleExoPlayer?.stop()
        simpleExoPlayer?.release()
        simpleExoPlayer = null
        trackSelector = null
    }

    companion object {
        const val ARG_RECORD_PREVIEW_VIDEO_URL = "RecordPreview.videoUrl"
        const val ARG_RECORD_PREVIEW_IS_GALLERY_VIDEO = "RecordPreview.isGalleryVideo"
        /**
         * Both the Next button and the location label use this code, so onActivityResult handles
         * their results the same way.
         */
        const val RECORD_LOCATION_ACTIVITY_REQUEST = 1

        /**
         * Packs the path and gallery flag into the fragment's arguments, which onCreate reads back
         * after the fragment is created or recreated.
         */
        fun newInstance(videoUrl: String, isGalleryVideo: Boolean): RecordPreviewFragment {
            val fragment = RecordPreviewFragment()
            val bundle = Bundle()
            bundle.putString(ARG_RECORD_PREVIEW_VIDEO_URL, videoUrl)
            bundle.putBoolean(ARG_RECORD_PREVIEW_IS_GALLERY_VIDEO, isGalleryVideo)
            fragment.arguments = bundle
            return fragment
        }
    }
}
