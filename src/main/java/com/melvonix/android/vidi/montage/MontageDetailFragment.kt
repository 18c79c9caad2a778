/*
 * Shows one montage as a full-screen run of videos, playing one at a time with ExoPlayer while a
 * segmented progress bar marks which videos are done. onCreate looks up the montage by UUID and
 * resumes at its stored position, onStart builds a player for the current video, and onStop
 * releases it. Taps, long presses, drags and video ends move, pause or close the page, and
 * stepping past either end of the montage is handed to the PlaylistListener. setMenuVisibility
 * sets the wanted play state, which any player that exists now or is built later applies.
 */
package com.melvonix.android.vidi.montage

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.firebaseAnalytics
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.framework.util.IntentFactory
import com.melvonix.android.framework.util.UIUtils
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.common.SwipeGesture
import com.melvonix.android.vidi.common.VidiGestureDetector
import com.melvonix.android.vidi.data.controller.MontageDataController
import com.melvonix.android.vidi.data.extension.getShowDebugInfo
import com.melvonix.android.vidi.data.model.Montage
import com.melvonix.android.vidi.data.model.Video
import com.melvonix.android.vidi.logNextVideoTapEvent
import com.melvonix.android.vidi.logPreviousVideoTapEvent
import com.melvonix.android.vidi.offer.OfferActivity
import com.melvonix.android.vidi.performHapticContextClick
import com.melvonix.android.vidi.userprofile.UserProfileActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import java.util.UUID

/**
 * Receives tap, long-press and swipe callbacks through SwipeGesture from the VidiGestureDetector
 * built in setupLayouts, and playback state changes through Player.EventListener.
 */
class MontageDetailFragment : BaseFragment(), SwipeGesture, Player.EventListener {

    /**
     * Left uninitialised when no stored montage matches the UUID argument, so code that reads it
     * must run only after a successful lookup.
     */
    private lateinit var montage: Montage

    /**
     * The video on screen, reassigned to montage.videos[currentVideoPosition] each time
     * updateMontageVideo runs.
     */
    private var video: Video? = null
    /**
     * Index into montage.videos; the tap handlers and updatePlayerStateEnded check the bounds
     * before moving it by one.
     */
    private var currentVideoPosition: Int = 0

    /**
     * Position passed in through the arguments and handed back to the activity in onSwipeDown's
     * result Intent.
     */
    private var currentMontagePosition: Int = 0

    /**
     * Raw screen Y of the last ACTION_DOWN; drag distance is measured from here.
     */
    private var anchorPosition: Float = 0f
    /**
     * Guard for onSwipeDown, set only by the close button or a long enough downward drag.
     */
    private var isSwipedDown: Boolean = false

    /**
     * Wanted play state, copied into playWhenReady now and again when a new player is built.
     */
    private var shouldVideoPlay = false
    /**
     * Stops STATE_ENDED from advancing more than once per video; cleared again on STATE_READY.
     */
    private var hasVideoEnded = false
    private lateinit var gestureMontagePlayer: GestureDetector

    private lateinit var playerEventListener: Player.EventListener
    private var playlistListener: PlaylistListener? = null
    /**
     * Null while no player exists; initialiseVideoPlayer builds one only in that state, so at most
     * one player is alive.
     */
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null

    /**
     * Created once in onCreate and reused by every player built for this montage.
     */
    private lateinit var bandwidthMeter: DefaultBandwidthMeter
    private lateinit var dataSourceFactory: DefaultDataSourceFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val uuid = arguments?.getSerializable(ARG_MONTAGE_UUID) as? UUID ?: return
        arguments?.let { arguments ->
            currentMontagePosition = arguments.getInt(ARG_MONTAGE_CURRENT_POSITION)

            // Looks up a one-element list for this UUID; if nothing is found, montage stays
            // uninitialised and the later setup steps bail out.
            montage = MontageDataController.getMontages(arrayListOf(uuid)).firstOrNull() ?: return
            // Resumes where the montage was last left; lastPlayedPosition must be a valid index
            // into videos.
            currentVideoPosition = montage.lastPlayedPosition
            video = montage.videos[currentVideoPosition]

            playerEventListener = this

            bandwidthMeter = DefaultBandwidthMeter()
            // The user agent is built from the app package name and sent by the data source
            // factory.
            val userAgent = Util.getUserAgent(context, activity?.packageName)
            dataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_montage_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupLayouts must run first because it creates the gesture detector that the touch
        // listener from setupListeners feeds.
        setupLayouts()
        setupListeners()
        updateLayouts(video)
    }

    private fun setupLayouts() {
        val context = context ?: return
        // No stored montage matched the argument (see onCreate): the page stays empty.
        if (!::montage.isInitialized) return

        // One segment per video; with 4 videos and lastPlayedPosition 2, the first two segments
        // are shown as filled.
        requireView().findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar).setSegmentCount(montage.videos.size)
        requireView().findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar).setCompletedSegments(montage.lastPlayedPosition)
        requireView().findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar).setFillColor(ContextCompat.getColor(context, R.color.colorPrimary))

        gestureMontagePlayer = GestureDetector(context, VidiGestureDetector(context, this))
    }

    private fun setupListeners() {
        val context = context ?: return

        val video = video ?: return
        val metrics = context.resources.displayMetrics

        // Decided once, for the video shown when the view is created.
        if (video.offers.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.bookingViewGroup).visibility = View.GONE
        } else {
            animateBookViewGroup()
        }

        requireView().findViewById<FrameLayout>(R.id.optionViewGroup).setOnClickListener {
            showOptionsPopUp()
        }

        requireView().findViewById<LinearLayout>(R.id.bookingViewGroup).setOnClickListener {
            onSwipeUp()
        }

        // The taps below act on the video shown now (the field), not on the page's first video.
        requireView().findViewById<LinearLayout>(R.id.usernameViewGroup).setOnClickListener {
            val intent = UserProfileActivity.newLaunchIntent(context, this.video?.userProfile?.uuid)
            startActivity(intent)
        }

        requireView().findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            // Set before onSwipeDown, which otherwise returns without doing anything; the
            // translation below moves the page fully off-screen.
            isSwipedDown = true

            requireView().findViewById<RelativeLayout>(R.id.parentViewGroup)?.translationY = metrics.heightPixels.toFloat()

            onSwipeDown()
        }

        requireView().findViewById<FrameLayout>(R.id.favouriteViewGroup).setOnClickListener {
            val video = this.video ?: return@setOnClickListener
            playlistListener?.toggleVideoFavourited(video, requireView().findViewById(R.id.favouriteViewGroup))

            updateLayouts(video)
        }

        // Every event goes to the gesture detector first for taps and long presses, then the drag
        // is handled here; returning true consumes the whole stream.
        requireView().findViewById<FrameLayout>(R.id.gestureViewGroup).setOnTouchListener { _, event ->
            gestureMontagePlayer.onTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    anchorPosition = event.rawY
                }

                MotionEvent.ACTION_UP -> {
                    // Lifting the finger resumes playback that a long press paused.
                    if (!shouldVideoPlay) {
                        controlPlayer(true)
                    }

                    // Dragging down further than a fifth of the screen height closes the montage
                    if (event.rawY - anchorPosition > (metrics.heightPixels / 5)) {
                        isSwipedDown = true

                        requireView().findViewById<RelativeLayout>(R.id.parentViewGroup)?.translationY = metrics.heightPixels.toFloat()

                        onSwipeDown()
                    } else {
                        isSwipedDown = false

                        requireView().findViewById<RelativeLayout>(R.id.parentViewGroup)?.translationY = 0f
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    // Only a downward drag moves the page; dragging above the anchor keeps it at
                    // 0.
                    if (event.rawY > anchorPosition) {
                        requireView().findViewById<RelativeLayout>(R.id.parentViewGroup)?.translationY = event.rawY - anchorPosition
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.parentViewGroup)?.translationY = 0f
                    }
                }
            }
            return@setOnTouchListener true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs for any result, including returning from the offer screen, without checking
        // requestCode: playback resumes and the progress bar is redrawn.
        controlPlayer(true)
        requireView().findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar).setCompletedSegments(currentVideoPosition)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        // Showing the page lets it play and refreshes progress; hiding it pauses and rewinds to
        // the start, so the video plays from the beginning when shown again.
        if (menuVisible) {
            shouldVideoPlay = true

            view?.findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar)?.setCompletedSegments(currentVideoPosition)

            if (view != null) animateBookViewGroup()
        } else {
            shouldVideoPlay = false

            simpleExoPlayer?.seekTo(0)
        }

        // If no player exists yet, initialiseVideoPlayer applies the flag when it builds one.
        simpleExoPlayer?.playWhenReady = shouldVideoPlay
    }

    override fun onStart() {
        super.onStart()

        // Paired with releasePlayer in onStop; onPause only pauses, so the player survives a pause
        // that is not followed by a stop.
        initialiseVideoPlayer(video)
    }

    override fun onPause() {
        super.onPause()

        controlPlayer(false)
    }

    override fun onStop() {
        super.onStop()

        releasePlayer()
    }

    override fun onSwipeUp() {
        val context = context ?: return
        val video = video ?: return
        val offers = video.offers
        // Does nothing for a video with no offers, so a swipe up there has no effect.
        if (offers.isNullOrEmpty()) return

        // REQUEST_BOOK_NOW marks the request; the result comes back through onActivityResult.
        startActivityForResult(OfferActivity.newLaunchIntent(context, locationId = video.locationId), REQUEST_BOOK_NOW)
        activity?.overridePendingTransition(R.anim.slide_in, R.anim.no_slide)
    }

    override fun onSwipeDown() {
        // The gesture detector may call this for any downward fling; it only proceeds after the
        // close button or a drag past the threshold has set the flag.
        if (!isSwipedDown) return

        val intent = Intent().apply {
            // Reports which montage was open so the calling activity can restore its position.
            putExtra(MontageActivity.EXTRA_BELONGS_TO_MONTAGE_CURRENT_POSITION, currentMontagePosition)
        }
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
        activity?.overridePendingTransition(R.anim.no_slide, R.anim.slide_out)
    }

    override fun onLeftTap() {
        // At the first video the tap moves to the previous montage through the listener instead.
        if (currentVideoPosition > 0) {
            activity?.let {
                // Analytics is skipped when the activity has no instance, but the move to the
                // previous video still happens.
                val firebaseAnalytics = it.firebaseAnalytics ?: return@let
                val currentVideoId = montage.videos[currentVideoPosition].id
                val previousVideoId = montage.videos[currentVideoPosition - 1].id
                firebaseAnalytics.logPreviousVideoTapEvent(currentVideoId, previousVideoId)
            }

            currentVideoPosition--
            updateMontageVideo()
        } else {
            playlistListener?.onMontagePrevious(montage)
        }
    }

    override fun onRightTap() {
        // For example, with 3 videos and position 2 there is no next video, so the listener's
        // onMontageNext is called.
        if (currentVideoPosition < montage.videos.size - 1) {
            activity?.let {
                val firebaseAnalytics = it.firebaseAnalytics ?: return@let
                val currentVideoId = montage.videos[currentVideoPosition].id
                val nextVideoId = montage.videos[currentVideoPosition + 1].id
                firebaseAnalytics.logNextVideoTapEvent(currentVideoId, nextVideoId)
            }

            currentVideoPosition++
            updateMontageVideo()
        } else {
            playlistListener?.onMontageNext(montage)
        }
    }

    override fun onLongPressed() {
        // Pauses both the player and the progress bar; the ACTION_UP in the touch listener resumes
        // them.
        shouldVideoPlay = false
        simpleExoPlayer?.playWhenReady = shouldVideoPlay

        requireView().findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar).pause()

        val view = requireView().findViewById<PlayerView>(R.id.playerView)
        view.performHapticContextClick()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        val context = context ?: return

        when (playbackState) {
            // STATE_ENDED can be reported again for the same video; hasVideoEnded lets only the
            // first report advance.
            Player.STATE_ENDED -> if (!hasVideoEnded) updatePlayerStateEnded()

            Player.STATE_BUFFERING -> requireView().findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar).pause()

            Player.STATE_READY -> {
                // ExoPlayer reports duration in milliseconds; 0 is used when no player exists, and
                // the segment runs for this duration.
                val videoDuration = simpleExoPlayer?.duration ?: 0L
                requireView().findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar).playSegment(videoDuration)

                requireView().findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar).resume()
                hasVideoEnded = false

                // The debug overlay appears only when this installation's debug setting is on.
                if (Installation.current(context).getShowDebugInfo(context)) {
                    printDebugMessage(video)
                }
            }
        }
    }

    private fun showOptionsPopUp() {
        val context = context ?: return

        val titleOptions = arrayListOf(getString(R.string.title_montage_detail_share_video), getString(R.string.title_montage_detail_flag_video))
        // Anchored to the bottom bar; item 0 is share and item 1 is flag, matching the order of
        // titleOptions.
        val listPopUpWindow = UIUtils.getPlainListPopUpWindow(titleOptions, context, requireView().findViewById(R.id.bottomBarViewGroup))

        listPopUpWindow.setOnItemClickListener { _, _, position, _ ->
            val videoId = video?.id ?: return@setOnItemClickListener

            when (position) {
                0 -> {
                    val sharingIntent = IntentFactory.newSharingTextIntent("https://www.sample-host.example/videos/$videoId", "text/plain")
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.title_montage_detail_share_video)))
                }

                1 -> {
                    try {
                        val recipient = getString(R.string.message_flag_report_email)
                        val subject = getString(R.string.message_flag_report_subject, videoId)
                        val emailIntent = IntentFactory.newEmailIntent(recipient, subject, null)

                        startActivity(Intent.createChooser(emailIntent, getString(R.string.title_montage_detail_flag_video)))
                    } catch (exception: ActivityNotFoundException) {
                        showSimpleDialog(R.string.title_error, R.string.message_montage_detail_flag_error_no_email_client, R.string.button_cancel)
                    }
                }
            }

            listPopUpWindow.dismiss()
        }

        listPopUpWindow.show()
    }

    private fun initialiseVideoPlayer(video: Video?) {
        // Returns early while a player exists, so switching videos requires releasePlayer first,
        // as updateMontageVideo does.
        if (simpleExoPlayer != null) return

        if (video == null) {
            return
        }

        // A video without a URL gets no player and shows nothing.
        val url = video.video?.url ?: return

        val adaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))

        trackSelector = DefaultTrackSelector(adaptiveTrackSelectionFactory)
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector)

        simpleExoPlayer?.let {
            it.prepare(mediaSource)
            // Routes state changes to onPlayerStateChanged, which drives the progress bar and the
            // advance at the end of a video.
            it.addListener(playerEventListener)

            it.playWhenReady = shouldVideoPlay
        }

        requireView().findViewById<PlayerView>(R.id.playerView).apply {
            // The built-in controls are hidden because gestures control playback; zoom mode fills
            // the view and crops to keep the aspect ratio.
            useController = false
            player = simpleExoPlayer
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
    }

    /**
     * The parameter has the same name as the field it sets; the player and the progress bar are
     * always switched together.
     */
    private fun controlPlayer(shouldVideoPlay: Boolean) {
        this.shouldVideoPlay = shouldVideoPlay

        simpleExoPlayer?.playWhenReady = this.shouldVideoPlay

        if (shouldVideoPlay) requireView().findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar).resume()
        else requireView().findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar).pause()
    }

    private fun releasePlayer() {
        simpleExoPlayer?.let {
            it.stop()
            it.release()

            // Clearing the references lets the next initialiseVideoPlayer call build a fresh
            // player.
            trackSelector = null
            simpleExoPlayer = null
        }
    }

    private fun updatePlayerStateEnded() {
        hasVideoEnded = true

        // Automatic advance matches onRightTap, but logs no analytics.
        if (currentVideoPosition < montage.videos.size - 1) {
            currentVideoPosition++
            updateMontageVideo()
        } else {
            playlistListener?.onMontageNext(montage)
        }
    }

    private fun updateMontageVideo() {
        // Releasing first is required, since initialiseVideoPlayer does nothing while a player
        // exists.
        releasePlayer()

        animateBookViewGroup()

        requireView().findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar).setCompletedSegments(currentVideoPosition)

        // Stored on the montage object, so reopening the montage resumes at this video.
        montage.lastPlayedPosition = currentVideoPosition

        video = montage.videos[currentVideoPosition]
        updateLayouts(video)

        initialiseVideoPlayer(video)
    }

    private fun animateBookViewGroup() {
        if (video?.offers.isNullOrEmpty()) return

        // A bounce of 0 to 50 to 0 px over 1500 ms draws attention to the booking bar; nothing
        // happens when the video has no offers.
        val animator = ObjectAnimator.ofFloat(requireView().findViewById<LinearLayout>(R.id.bookingViewGroup), "translationY", 0f, 50f, 0f).apply {
            interpolator = BounceInterpolator()
            startDelay = 0
            duration = 1500
        }
        animator.start()
    }

    private fun updateLayouts(video: Video?) {
        val context = context ?: return

        if (video != null) {
            requireView().findViewById<TextView>(R.id.locationTextView).text = video.location?.name
            requireView().findViewById<TextView>(R.id.usernameTextView).text = video.userProfile?.fullName

            // With no listener the comparison is false, so the empty icon is shown.
            requireView().findViewById<ImageView>(R.id.favouriteImageView).setBackgroundResource(
                    if (playlistListener?.isVideoFavourited(video) == true) R.drawable.ic_like_filled
                    else R.drawable.ic_like_empty)

            // The placeholder covers loading, and the fallback covers a null profile picture URL.
            val options = RequestOptions()
                    .placeholder(R.drawable.ic_profile_placeholder)
                    .fallback(R.drawable.ic_profile_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()

            Glide.with(context)
                    .load(video.userProfile?.profilePicture)
                    .apply(options)
                    .into(requireView().findViewById<ImageView>(R.id.profilePictureImageView))
        }
    }

    private fun printDebugMessage(video: Video?) {
        // The debug group is made visible even when video is null, leaving its fields unset.
        requireView().findViewById<LinearLayout>(R.id.debugViewGroup).visibility = View.VISIBLE

        if (video != null) {
            requireView().findViewById<TextView>(R.id.debugVideoIdTextView).text = "Video ID: ${video.id}"
            requireView().findViewById<TextView>(R.id.debugLocationIdTextView).text = "Location ID: ${video.locationId}"
            requireView().findViewById<TextView>(R.id.debugCategoryIdTextView).text = "Category IDs: ${video.categories.map { it?.id }}"
            requireView().findViewById<TextView>(R.id.debugOfferIdTextView).text = "Offer IDs: ${video.offers?.map { it.id }?.joinToString(", ")}}"
            requireView().findViewById<TextView>(R.id.debugCreatedAtTextView).text = "${video.createdAt}"
        }
    }

    companion object {
        private const val ARG_MONTAGE_UUID = "Montage.uuid"
        private const val ARG_MONTAGE_CURRENT_POSITION = "Montage.currentPosition"

        /**
         * Request code for the offer screen launched by onSwipeUp.
         */
        private const val REQUEST_BOOK_NOW = 1

        fun newInstance(montageUuid: UUID, position: Int, listener: PlaylistListener): MontageDetailFragment {
            val args = Bundle()
            args.putSerializable(ARG_MONTAGE_UUID, montageUuid)
            args.putInt(ARG_MONTAGE_CURRENT_POSITION, position)

            val fragment = MontageDetailFragment()
            fragment.arguments = args
            // The listener is stored only in the field, not in the arguments Bundle.
            fragment.playlistListener = listener

            return fragment
        }
    }
}
