/*
 * Shows a three-column grid of videos from one of three sources: a user profile's videos fetched
 * in pages, the videos favourited on this installation, or the videos at a location. onCreate
 * reads the arguments and builds a broadcast receiver, and onViewCreated builds the grid and
 * starts the first load. refreshFromServer picks the source; favourite and location results first
 * pass through loadUserProfiles, then every path ends in onLoadVideosComplete and updateDataSet.
 * updateDataSet builds `montages` from the same sorted list it hands to the adapter, and a click
 * sends the tapped position with the montage UUIDs to MontageActivity. An upload listener, present
 * only between onResume and onPause, prepends the profile owner's new uploads.
 */
package com.melvonix.android.vidi.video

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.framework.ui.GridSpacingItemDecoration
import com.melvonix.android.framework.widget.BaseRecyclerView
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.performHapticContextClick
import com.melvonix.android.framework.widget.AspectRatioGridLayoutManager
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.LocationDataController
import com.melvonix.android.vidi.data.controller.MontageDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VideoDataController
import com.melvonix.android.vidi.data.controller.VideoUploadController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.extension.getFavouritedVideoIds
import com.melvonix.android.vidi.data.extension.loadUserProfiles
import com.melvonix.android.vidi.data.extension.loadUserVideos
import com.melvonix.android.vidi.data.extension.loadVideos
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.data.model.Montage
import com.melvonix.android.vidi.data.model.UserProfile
import com.melvonix.android.vidi.data.model.Video
import com.melvonix.android.vidi.montage.MontageActivity
import kotlinx.android.synthetic.main.fragment_videos_list_recyclerview.*

import java.util.UUID

/**
 * Lists the videos of a user profile, or the favourited videos.
 */
class VideosListFragment : BaseFragment(), VideosListListener {

    companion object {
        const val ARG_BELONGS_TO_USER_PROFILE_UUID = "Video.userProfileUuid"
        const val ARG_SHOW_FAVOURITES_ONLY = "Video.showFavouritesOnly"
        const val ARG_BELONGS_TO_LOCATION_ID = "Video.locationId"

        /**
         * Used both as the grid's span count and as the divisor of the screen height for the cell
         * height.
         */
        private const val COLUMN_COUNT = 3
        private const val GRID_LAYOUT_ASPECT_RATIO = 1.778f

        /**
         * onActivityResult does not check this code, so any returning activity triggers a refresh.
         */
        private const val REQUEST_VIDEO_LIST = 1

        /**
         * Every argument is stored, null or not; onCreate reads them with safe casts, so an
         * omitted argument leaves its field null. For example, newInstance(showFavouritesOnly =
         * true) yields the favourites mode.
         */
        fun newInstance(userProfileUuid: UUID? = null, showFavouritesOnly: Boolean? = null, locationId: Int? = null): VideosListFragment {
            return VideosListFragment().apply {
                val bundle = Bundle().apply {
                    putSerializable(ARG_BELONGS_TO_USER_PROFILE_UUID, userProfileUuid)
                    putSerializable(ARG_SHOW_FAVOURITES_ONLY, showFavouritesOnly)
                    putSerializable(ARG_BELONGS_TO_LOCATION_ID, locationId)
                }

                arguments = bundle
            }
        }
    }

    /**
     * Built in onCreate; it unregisters itself from the activity every time it receives a
     * broadcast.
     */
    private lateinit var broadcastReceiver: BroadcastReceiver

    private lateinit var videoUploadListener: VideoUploadController.VideoUploadListener

    /**
     * Set by the scroll listener before it requests a page and cleared in onLoadVideosComplete, so
     * no second page is requested while one is still in flight.
     */
    private var isLoading = false

    private lateinit var videosRecyclerViewAdapter: VideosRecyclerViewAdapter

    private var userProfile: UserProfile? = null

    private var showFavouritesOnly: Boolean? = null

    private var location: Location? = null

    /**
     * Kept in step with the adapter's list, because onVideoClick passes the adapter position
     * alongside these UUIDs.
     */
    private val montages = arrayListOf<Montage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the fields whose arguments are present get set. refreshFromServer checks the
        // profile first, then favourites == true, then the location, so the first of these that is
        // set decides the mode.
        arguments?.let { bundle ->
            (bundle.getSerializable(ARG_BELONGS_TO_USER_PROFILE_UUID) as? UUID)?.let { uuid ->
                userProfile = UserProfileDataController.getUserProfileByUuid(uuid)
            }

            (bundle.getSerializable(ARG_SHOW_FAVOURITES_ONLY) as? Boolean)?.let { favouritesOnly ->
                showFavouritesOnly = favouritesOnly
            }

            (bundle.getSerializable(ARG_BELONGS_TO_LOCATION_ID) as? Int)?.let { locationId ->
                location = LocationDataController.getLocationById(locationId)
            }
        }

        // Only builds the receiver object; it needs no view.
        setupBroadcastReceiver()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_videos_list_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupLayouts()
        setupListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // In profile mode this goes through loadUserVideos, which uses the adapter's current item
        // count as the offset.
        refreshFromServer()
    }

    override fun onResume() {
        super.onResume()

        // The instance is kept in videoUploadListener so that onPause can remove this same object.
        VideoUploadController.registerListener(object : VideoUploadController.VideoUploadListener {

            override fun onUploadStarted() {
                // Do nothing
            }

            override fun onUploadSuccess(video: Video) {
                // Only the uploader's own video list takes the new video.
                if (video.userId != userProfile?.touristlyId) return

                // Inserted at index 0 to match the prepended adapter item, so montage indexes keep
                // lining up with grid positions.
                montages.add(0, MontageDataController.processVideosIntoMontages(
                        videos = listOf(video),
                        mode = MontageDataController.VideoGroupingMode.NONE
                ).first())

                videosRecyclerViewAdapter.prependVideo(video)

                view!!.findViewById<BaseRecyclerView>(R.id.videosRecyclerView)
                        .scrollToPosition(0)
            }

            override fun onUploadFailed() {
                // Do nothing
            }

        }.also { videoUploadListener = it })
    }

    override fun onPause() {
        super.onPause()

        // onResume registers it again.
        VideoUploadController.listenerList.remove(videoUploadListener)
    }

    private fun setupLayouts() {
        val view = this.view
                ?: return

        val context = this.context
                ?: return

        // For example, a 1920 px tall screen gives cells 640 px high.
        val cellHeight = resources.displayMetrics.heightPixels / COLUMN_COUNT

        // The grid is bounded by the screen width.
        val layoutManager = AspectRatioGridLayoutManager(context, COLUMN_COUNT,
                aspectRatio = GRID_LAYOUT_ASPECT_RATIO, maximumDimension = view.resources.displayMetrics.widthPixels)

        videosRecyclerView.layoutManager = layoutManager
        videosRecyclerView.addItemDecoration(GridSpacingItemDecoration(COLUMN_COUNT,
                1, true, true))

        videosRecyclerViewAdapter = VideosRecyclerViewAdapter(cellHeight, this)
        videosRecyclerView.adapter = videosRecyclerViewAdapter
        videosRecyclerView.setEmptyStateView(emptyStateViewGroup)

        // If both a profile and the favourites flag were set, the favourites texts win, because
        // they are applied second.
        updateEmptyStateView()

        // The adapter is created just above, so on every view creation an empty adapter starts a
        // load.
        if (videosRecyclerViewAdapter.itemCount == 0) {
            refreshFromServer()
        }
    }

    private fun setupListeners() {
        val layoutManager = videosRecyclerView.layoutManager as GridLayoutManager

        videosRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()

                // Pages when the last item is reached. For example, with 12 children, the first
                // fully visible position 36 and 48 items, 12 + 36 >= 48 triggers a load. This
                // check runs on every scroll-state change, including the change to idle.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && !isLoading) {
                    isLoading = true

                    loadUserVideos()
                }
            }

        })

        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {
                swipeRefreshLayout.performHapticContextClick()

                // The order matters: the montages and the adapter are emptied before
                // refreshFromServer, so loadUserVideos computes its offset from an item count of 0
                // and starts from the first page.
                VideoDataController.resetController()

                montages.clear()

                // The false flag makes the adapter replace its list instead of appending to it,
                // here with an empty list.
                videosRecyclerViewAdapter.updateDataSet(false, arrayListOf())

                refreshFromServer()
            }

        })
    }

    private fun setupBroadcastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {

            // The receiver unregisters itself first. It then acts only when a profile is shown,
            // the intent has extras, and "Service.ResultCode" equals RESULT_OK. In that case the
            // profile is fetched again.
            override fun onReceive(context: Context?, intent: Intent?) {
                activity?.unregisterReceiver(broadcastReceiver)

                userProfile?.also { profile ->
                    val bundle = intent?.extras

                    if (bundle != null) {
                        val resultCode = bundle.getInt("Service.ResultCode")

                        if (resultCode == Activity.RESULT_OK) {
                            getUpdatedUserProfile(profile)
                        }
                    }

                    return
                }
            }

        }
    }

    private fun getUpdatedUserProfile(userProfile: UserProfile) {
        val context = this.context
                ?: return

        // Requests exactly one profile id. Only the first returned profile replaces the field and
        // triggers a refresh; an empty result changes nothing.
        UserProfileDataController.loadUserProfiles(context, arrayListOf(userProfile.touristlyId!!),
                object : VidiRestClient.LoadListListener<UserProfile> {

                    override fun onComplete(list: List<UserProfile>, nextOffset: Int, totalCount: Int,
                                            fromCache: Boolean, error: VidiError?) {
                        list.firstOrNull()?.let { profile ->
                            this@VideosListFragment.userProfile = profile

                            refreshFromServer()
                        }
                    }

                })
    }

    private fun updateEmptyStateView() {
        if (userProfile != null) {
            iconImageView.setBackgroundResource(R.drawable.ic_empty_state_video)

            titleTextView.text = getString(R.string.video_list_title_no_videos)

            bodyTextView.text = getString(R.string.video_list_title_no_videos_posted_body)
        }

        if (showFavouritesOnly != null) {
            iconImageView.setBackgroundResource(R.drawable.ic_empty_state_favorite)

            titleTextView.text = getString(R.string.video_list_title_no_likes)

            bodyTextView.text = getString(R.string.video_list_title_no_likes_videos_body)
        }
    }

    private fun refreshFromServer() {
        val context = this.context
                ?: return

        if (userProfile != null) {
            userProfile?.also {
                val vidiAccountProfile = VidiAccountController.userProfile

                // When the shown profile is the signed-in account, the field is switched to
                // VidiAccountController's profile object before the videos are loaded.
                if (it.touristlyId == vidiAccountProfile?.touristlyId) {
                    userProfile = VidiAccountController.userProfile
                }
            }

            loadUserVideos()
        } else if (showFavouritesOnly == true) {
            // The favourited ids are read from the current Installation and then loaded as videos.
            val videoIds = Installation.current(context).getFavouritedVideoIds(context)

            VideoDataController.loadVideos(context, videoIds, listener = object : VidiRestClient.LoadListListener<Video> {

                override fun onComplete(list: List<Video>, nextOffset: Int, totalCount: Int,
                                        fromCache: Boolean, error: VidiError?) {
                    // The error from the video load is not forwarded; only the profile load's
                    // error reaches onLoadVideosComplete.
                    loadUserProfiles(list)
                }

            })
        } else if (location != null) {
            // Videos around the location's coordinates, of which only its own are listed.
            VideoDataController.loadVideos(context, location = location, listener = object : VidiRestClient.LoadListListener<Video> {
                override fun onComplete(list: List<Video>, nextOffset: Int, totalCount: Int, fromCache: Boolean, error: VidiError?) {
                    // Videos whose locationId differs from the location's id are dropped before
                    // the author profiles are loaded.
                    loadUserProfiles(list.filter { it.locationId == location?.id })
                }
            })
        }
    }

    /**
     * Fetches the authors of the given videos before the videos are shown. The returned profiles
     * are not used here; their arrival only gates onLoadVideosComplete with the original video
     * list.
     */
    private fun loadUserProfiles(videosList: List<Video>) {
        val context = this.context
                ?: return

        // Every author id is passed as is, duplicates included, because the profile loader takes
        // an ArrayList<Int>.
        @Suppress("UNCHECKED_CAST")
        val userIds = videosList.map { it.userId } as ArrayList<Int>

        UserProfileDataController.loadUserProfiles(context, userIds, object : VidiRestClient.LoadListListener<UserProfile> {

            override fun onComplete(list: List<UserProfile>, nextOffset: Int, totalCount: Int,
                                    fromCache: Boolean, error: VidiError?) {
                onLoadVideosComplete(videosList, error)
            }

        })
    }

    private fun loadUserVideos() {
        val context = this.context
                ?: return

        userProfile?.also {
            // The offset is the number of videos already shown, with pages of 48. For example,
            // after one full page the next request starts at offset 48.
            VideoDataController.loadUserVideos(context, it, videosRecyclerViewAdapter.itemCount,
                    48, object : VidiRestClient.LoadListListener<Video> {

                override fun onComplete(list: List<Video>, nextOffset: Int, totalCount: Int,
                                        fromCache: Boolean, error: VidiError?) {
                    onLoadVideosComplete(list, error)
                }

            })
        }
    }

    private fun onLoadVideosComplete(list: List<Video>, error: VidiError?) {
        // Results arriving while the fragment is not visible are dropped, but the load still ends,
        // so a later scroll or refresh asks for the page again.
        if (!isVisible) {
            isLoading = false
            swipeRefreshLayout?.isRefreshing = false
            return
        }

        // This is reached in every visible case, error or not, so paging can resume after a failed
        // load.
        isLoading = false

        swipeRefreshLayout.isRefreshing = false

        if (error != null) {
            // On error the grid is left unchanged.
            showErrorDialog(error)
        } else {
            updateDataSet(list)
        }
    }

    private fun updateDataSet(videos: List<Video>) {
        if (videos.isEmpty()) {
            // An empty page leaves both the adapter and the montages as they were. After a swipe
            // refresh has cleared them, the grid stays empty and the empty-state view remains.
            return
        }

        // Montages are built from the same newest-first list passed to the adapter, so their order
        // follows the displayed order. Without a profile the adapter's list is replaced, not
        // paged, and so are the montages.
        val videoList = videos.sortedByDescending { it.createdAt }

        if (userProfile == null) montages.clear()

        montages.addAll(MontageDataController.processVideosIntoMontages(videos = videoList, mode =
        MontageDataController.VideoGroupingMode.NONE))

        // The flag is true only in profile mode, where pages are appended. The favourites and
        // location modes replace the whole list.
        videosRecyclerViewAdapter.updateDataSet(userProfile != null, videoList)
    }

    /**
     * The adapter position is used as the index into the montage UUID list, and the video itself
     * is not read. The result comes back through onActivityResult.
     */
    override fun onVideoClick(video: Video, position: Int) {
        context?.also { context ->
            startActivityForResult(MontageActivity.newLaunchIntent(context, ArrayList(montages.map { it.uuid }),
                    position), REQUEST_VIDEO_LIST)
        }
    }

}
