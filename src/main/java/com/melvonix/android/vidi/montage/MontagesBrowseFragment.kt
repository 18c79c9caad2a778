package com.melvonix.android.vidi.montage

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.getRadiusInMetres
import com.melvonix.android.vidi.performHapticContextClick
import com.melvonix.android.vidi.repositionMapCameraToLocation
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.CategoryVidiDataController
import com.melvonix.android.vidi.data.controller.MontageDataController
import com.melvonix.android.vidi.data.controller.OfferDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VideoDataController
import com.melvonix.android.vidi.data.extension.getSelectedLocation
import com.melvonix.android.vidi.data.extension.getSelectedLocationName
import com.melvonix.android.vidi.data.extension.getSelectedSearchRadius
import com.melvonix.android.vidi.data.extension.getSelectedZoomLevel
import com.melvonix.android.vidi.data.extension.getShowDebugInfo
import com.melvonix.android.vidi.data.extension.setSelectedLocation
import com.melvonix.android.vidi.data.extension.setSelectedLocationName
import com.melvonix.android.vidi.data.extension.setSelectedSearchRadius
import com.melvonix.android.vidi.data.extension.setSelectedZoomLevel
import com.melvonix.android.vidi.data.extension.getSortedCategoryVidiList
import com.melvonix.android.vidi.data.extension.getSortedVideos
import com.melvonix.android.vidi.data.extension.loadUserProfiles
import com.melvonix.android.vidi.data.model.CategoryType
import com.melvonix.android.vidi.data.model.CategoryVidi
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.data.model.Montage
import com.melvonix.android.vidi.data.model.UserProfile
import com.melvonix.android.vidi.data.model.Video
import com.melvonix.android.vidi.location.LocationActivity
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.VisibleRegion
import com.google.android.gms.maps.model.MapStyleOptions

import kotlinx.android.synthetic.main.fragment_montages_browse.view.*

import java.io.IOException
import kotlin.math.max
import kotlin.math.min

class MontagesBrowseFragment : BaseFragment(), MontageListListener,
    GoogleMap.InfoWindowAdapter {

    companion object {
        private const val REQUEST_LOCATION_PICKER = 1
        private const val REQUEST_MONTAGE_CURRENT_POSITION = 2
        private const val SKELETON_ANIMATION_SPEED = 1.6f

        fun newInstance(): MontagesBrowseFragment {
            return MontagesBrowseFragment()
        }
    }

    /**
     * This stays null until onMapReady, so every map call goes through a null check.
     */
    internal var googleMap: GoogleMap? = null
    private lateinit var geocoder: Geocoder
    private lateinit var mapFragment: SupportMapFragment

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var montagesAdapter: MontagesRecyclerViewAdapter
    private lateinit var layoutAnimation: LayoutAnimationController
    private lateinit var smoothScroller: LinearSmoothScroller

    private var isEndOfMontageList = false
    private var isLoading = false
    internal val videos = ArrayList<Video>()
    private val montages = ArrayList<Montage>()
    private val markers = ArrayList<Marker>()
    private var categoryVidiList = ArrayList<CategoryVidi>()
    private var selectedCategoryVidi: CategoryVidi? = null

    /**
     * A selected location must already be stored before any code reads this, because a missing one
     * throws here.
     */
    internal val selectedLatLng: LatLng get() = Installation.current(requireContext()).getSelectedLocation(requireContext())!!
    internal val selectedZoomLevel: Double get() = Installation.current(requireContext()).getSelectedZoomLevel(requireContext())
    private val selectedSearchRadius: Double?
        get() = if (Installation.current(requireContext()).getSelectedSearchRadius(requireContext()) != 0.0) {
            Installation.current(requireContext()).getSelectedSearchRadius(requireContext())
        } else null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        geocoder = Geocoder(requireContext())
        mapFragment = SupportMapFragment.newInstance()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_montages_browse, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Calculate the card layout with based on the golden ratio for a rectangle view
        val cardLayoutHeight = resources.displayMetrics.heightPixels / 2.60
        // For example, a 1920 px tall screen gives cards of about 738 x 461 px. The skeleton
        // cells, empty state and refresh layout all use this height.
        val cardLayoutWidth = cardLayoutHeight / 1.6

        setupListeners()
        setupGoogleMapFragment()
        setupLayouts(cardLayoutHeight, cardLayoutWidth)
    }


    private fun setupLayouts(cardLayoutHeight: Double, cardLayoutWidth: Double) {
        // Configure the context variable
        val context = this.context ?: return

        // Configure the current location label
        val selectedLocationName = Installation.current(context).getSelectedLocationName(context)

        // Configure the library skeleton layout with the custom parameters
        this.activity?.runOnUiThread {
            for (index in 0 until requireView().montageSkeletonViewGroup.childCount) {
                val skeletonCellView = requireView().montageSkeletonViewGroup.getChildAt(index)
                skeletonCellView.layoutParams.width = cardLayoutWidth.toInt()
                skeletonCellView.layoutParams.height = cardLayoutHeight.toInt()

                val skeletonAnimationView = skeletonCellView.findViewById<LottieAnimationView>(R.id.skeletonAnimationView)
                skeletonAnimationView.speed = SKELETON_ANIMATION_SPEED
                skeletonCellView.findViewById<LottieAnimationView>(R.id.skeletonAnimationView).useHardwareAcceleration(true)
            }
        }

        // Override the LinearSmoothScroller to use start alignment instead
        smoothScroller = object : LinearSmoothScroller(context) {
            // Start alignment matches the GravitySnapHelper set to START, so programmatic scrolls
            // line up the same way as user flings.
            override fun getHorizontalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }

        // Configure the montage list adapter with the card size
        montagesAdapter = MontagesRecyclerViewAdapter(cardLayoutWidth, cardLayoutHeight, selectedLatLng, this)
        layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_right)

        layoutManager = MontageLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        with(requireView().montageRecyclerView) {
            adapter = montagesAdapter
            layoutManager = this@MontagesBrowseFragment.layoutManager
            layoutAnimation = this@MontagesBrowseFragment.layoutAnimation
        }

        // Configure the empty state layout height
        requireView().montageEmptyStateViewGroup.layoutParams.height = cardLayoutHeight.toInt()

        // Configure the snap helper to align the cells to the very beginning of the list
        val gravitySnapHelper = GravitySnapHelper(Gravity.START)
        gravitySnapHelper.attachToRecyclerView(requireView().montageRecyclerView)

        // Configure the refresh layout with the footer height
        with(requireView().swipeRefreshLayout) {
            layoutParams.height = cardLayoutHeight.toInt()
            setColorSchemeResources(R.color.colorPrimary)
        }

        requireView().locationTextView.text = selectedLocationName
    }


    private fun setupListeners() {
        // Get the context object when this fragment is attached to the activity or else skip when it
        // is null.
        val context = this.context ?: return

        requireView().searchViewGroup.setOnClickListener {
            launchLocationPickerIntent()
        }

        requireView().montageEmptyStateViewGroup.setOnClickListener {
            launchLocationPickerIntent()
        }

        requireView().searchAreaButton.setOnClickListener {
            try {
                // Before the map is ready this click does nothing.
                val latLng = googleMap?.cameraPosition?.target ?: return@setOnClickListener
                // If the geocoder throws IOException, the snackbar is shown and nothing below
                // runs, so the stored location and the list are left unchanged.
                val address: Address? = geocoder.getFromLocation(
                    latLng.latitude,
                    latLng.longitude, 1)
                    .firstOrNull()

                // The name uses the locality, or the first address line when there is no locality,
                // followed by the country name.
                val locationName = if (address != null) {
                    (address.locality ?: address.getAddressLine(0)) + ", " + address.countryName
                } else {
                    requireContext().getString(R.string.fragment_montage_browse_error_unknown_address)
                }

                Installation.current(context).setSelectedLocation(context, latLng)
                Installation.current(context).setSelectedLocationName(context, locationName)
                // The fallbacks here, zoom 12 and 20000 m, are the same defaults used for picker
                // results that lack these extras.
                Installation.current(context).setSelectedZoomLevel(context, googleMap?.cameraPosition?.zoom?.toDouble() ?: 12.toDouble())
                Installation.current(context).setSelectedSearchRadius(context, googleMap?.getRadiusInMetres() ?: 20000.toDouble())
                requireView().locationTextView.text = locationName

                // Reset the category tabs and the montage list
                requireView().tabLayout.removeAllTabs()
                // videos is cleared before refreshFromServer so the reload starts at offset 0 and
                // rebuilds the tabs instead of appending.
                montagesAdapter.updateDataSet(ArrayList(), true)
                googleMap?.clear()
                markers.clear()
                videos.clear()

                // Load the videos from the new query location
                refreshFromServer()

                requireView().searchAreaButton.visibility = View.GONE
                requireView().montageEmptyStateViewGroup.visibility = View.GONE
            } catch (exception: IOException) {
                Snackbar.make(requireView().parentViewGroup,
                    requireContext().getString(R.string.fragment_montage_browse_error_address_not_found),
                    Snackbar.LENGTH_SHORT).show()
            }
        }

        requireView().tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) { /* Do nothing */ }
            override fun onTabUnselected(tab: TabLayout.Tab?) { /* Do nothing */ }

            override fun onTabSelected(tab: TabLayout.Tab) {
                updateMontageDataSet(tab.position)
            }
        })

        requireView().montageRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var firstVisibleInListView = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val totalItemCount: Int = layoutManager.itemCount
                    val visibleItemCount: Int = layoutManager.childCount
                    val firstVisibleItem: Int = layoutManager.findFirstVisibleItemPosition()

                    if (firstVisibleItem != firstVisibleInListView && montagesAdapter.itemCount > 0) {
                        googleMap?.repositionMapCameraToLocation(context, layoutManager.findFirstVisibleItemPosition(), getVisibleMontagesLocations(), montages, markers)
                        firstVisibleInListView = firstVisibleItem
                    }

                    // Load the next page one screen ahead of the end of the list
                    val endHasBeenReached = firstVisibleItem + visibleItemCount >= totalItemCount - visibleItemCount
                    // isLoading is set before the request so later idle events don't fire
                    // duplicate loads. It is cleared once the page and its user profiles have
                    // loaded or failed, or when a tab's montages are rebuilt.
                    if (endHasBeenReached && montagesAdapter.itemCount > 0 && !isLoading) {
                        isLoading = true
                        refreshFromServer()
                    }
                }
            }
        })

        requireView().swipeRefreshLayout.setOnRefreshListener {
            // Clear the videos array when swipe refresh is triggered.
            videos.clear()

            // Force the Swipe Refresh Layout to animate the rotation
            requireView().swipeRefreshLayout.performHapticContextClick()

            // Reset the controllers
            CategoryVidiDataController.resetController()
            VideoDataController.resetController()
            OfferDataController.resetController()

            // Refresh the view-model to force a full refresh on the montage UI
            refreshFromServer()
        }
    }



    private fun setupGoogleMapFragment() {
        // Creates a new instance of Google Mapped fragment and inserts it as a child of the view
        // (replace keeps the one child when the view is created again)
        if (this.activity != null) {
            this.childFragmentManager
                .beginTransaction()
                .replace(requireView().mapViewGroup.id, mapFragment)
                .commit()
        }

        // Load the Custom Map Style to be initialized later on when it is ready
        mapFragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                googleMap = map

                map.setInfoWindowAdapter(this@MontagesBrowseFragment)
                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style))

                // Padding keeps markers out of the screen areas covered by other views. On a 1920
                // px screen this is 480 px at the top and 783 px at the bottom, just over the 738
                // px card height.
                val paddingTop = (resources.displayMetrics.heightPixels * 0.25).toInt()
                val paddingBottom = (resources.displayMetrics.heightPixels / 2.45).toInt()
                map.setPadding(16, paddingTop, 16, paddingBottom)

                map.setOnMapLoadedCallback(object: GoogleMap.OnMapLoadedCallback {
                    override fun onMapLoaded() {
                        // Map callbacks can arrive after the fragment stops being visible. This
                        // guard prevents requireView from running then.
                        if (!isVisible) return
                        requireView().searchAreaButton.visibility = View.GONE
                        videos.clear()
                        refreshFromServer()

                        // The camera moves to the stored location and zoom only after the map has
                        // finished loading and the first refresh has started.
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, selectedZoomLevel.toFloat()))
                    }
                })

                map.setOnCameraIdleListener(object: GoogleMap.OnCameraIdleListener {
                    override fun onCameraIdle() {
                        if (!isVisible) return
                        // The search-area button appears only when no montage marker lies inside
                        // the visible region. With no markers at all it is always shown.
                        this@MontagesBrowseFragment.requireView().searchAreaButton.visibility = if (isMarkerVisibleOnMap(googleMap?.projection!!.visibleRegion)) View.GONE else View.VISIBLE
                    }
                })

                // Disable the functionality of some of the controls
                map.uiSettings.isMyLocationButtonEnabled = false
                map.uiSettings.isRotateGesturesEnabled = false
                map.uiSettings.isTiltGesturesEnabled = false
                map.uiSettings.isMapToolbarEnabled = false
            }
        })
    }


    private fun launchLocationPickerIntent() {
        // Get the context object when this fragment is attached to the activity or else skip when it
        // is null.
        val context = this.context ?: return

        // Open up the location picker activity in order to get a result from it in form of a location
        // name as well as its geographical position in latitude and longitude data.
        val locationPickerIntent = LocationActivity.newLaunchIntent(
            context,
            selectedLatLng,
            zoomLevel = googleMap?.cameraPosition?.zoom
        )
        locationPickerIntent.action = Intent.ACTION_PICK
        startActivityForResult(locationPickerIntent, REQUEST_LOCATION_PICKER)
    }


    internal fun isMarkerVisibleOnMap(visibleRegion: VisibleRegion): Boolean {
        for (marker in markers) {
            val latLng = LatLng(marker.position!!.latitude, marker.position!!.longitude)
            if (visibleRegion.latLngBounds.contains(latLng)) {
                return true
            }
        }

        return false
    }




    private fun getVisibleMontagesLocations(): ArrayList<Location> {
        // The window extends one item past each visible edge and is clamped to the list. For
        // example, visible items 2..4 of 10 give indexes 1..5.
        val firstVisibleItem = max(0, layoutManager.findFirstVisibleItemPosition() - 1)
        val lastVisibleItem = min(montages.size - 1, layoutManager.findLastVisibleItemPosition() + 1)
        val montagesLocations: ArrayList<Location> = arrayListOf()

        // A result of 0 or less means nothing is laid out yet, or only the first item is visible.
        // In that case up to the first three montages are used. Montages whose first video has no
        // location are skipped in both branches.
        if (lastVisibleItem <= 0) {
            val count = if (montages.size <= 3) montages.size else 3
            for (montage in montages.take(count)) {
                val location = montage.videos.firstOrNull()?.location ?: continue
                montagesLocations.add(location)
            }
        } else {
            for (index in firstVisibleItem..lastVisibleItem) {
                val location = montages[index].videos.firstOrNull()?.location ?: continue
                montagesLocations.add(location)
            }
        }

        return montagesLocations
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Get the context object when this fragment is attached to the activity or else skip when it
        // is null.
        val context = this.context ?: return

        // Only RESULT_OK changes state, so a cancelled picker keeps the current location and list.
        if (requestCode == REQUEST_LOCATION_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    data.getParcelableExtra<LatLng>("latLngResult")?.let { latLng ->
                        Installation.current(context).setSelectedLocation(context, latLng)   // Store the selected location
                    }
                }

                if (data != null) {
                    data.getStringExtra("locationName")?.let { locationName ->
                        Installation.current(context).setSelectedLocationName(context, locationName)   // Store the selected location name
                        requireView().locationTextView.text = locationName
                    }
                }

                if (data != null) {
                    // A result without a radius stores 20000 m, and one without a zoom level
                    // stores 12.
                    data.getDoubleExtra("searchRadius", 20000.toDouble()).let { searchRadius ->
                        Installation.current(context).setSelectedSearchRadius(context, searchRadius)   // Store the selected search radius of the current query location
                    }
                }

                if (data != null) {
                    data.getFloatExtra("zoomLevel", 12f).let { zoomLevel ->
                        Installation.current(context).setSelectedZoomLevel(context, zoomLevel.toDouble())   // Store the selected zoom level of the current query location
                    }
                }

                // Hide the empty state
                requireView().montageEmptyStateViewGroup.visibility = View.GONE

                // Reset the category tabs and the montage list
                requireView().tabLayout.removeAllTabs()
                montagesAdapter.updateDataSet(ArrayList(), true)
                googleMap?.clear()
                montages.clear()
                // videos is cleared before refreshFromServer so the new location triggers a full
                // rebuild from offset 0.
                videos.clear()

                refreshFromServer()
            }
        } else if (requestCode == REQUEST_MONTAGE_CURRENT_POSITION) {
            // Coming back from the montage activity, we get back its current position
            val currentPosition = data?.getIntExtra(MontageActivity.EXTRA_BELONGS_TO_MONTAGE_CURRENT_POSITION, 0) ?: return
            smoothScroller.targetPosition = currentPosition
            montagesAdapter.updateMontageThumbnails()
            layoutManager.startSmoothScroll(smoothScroller)
            googleMap?.repositionMapCameraToLocation(context, layoutManager.findFirstVisibleItemPosition(), getVisibleMontagesLocations(), montages, markers)
        }
    }


    internal fun refreshFromServer() {
        // Get the context object when this fragment is attached to the activity or else skip when it
        // is null.
        val context = this.context ?: return

        val location = Location("Selected Location", 0)
        // Whether videos already hold data decides the path when the load finishes: appending one
        // page through updateNextDataSet, or rebuilding tabs and montages through updateDataSet.
        // Callers that want a full rebuild clear videos before calling this.
        val isVideoInitialised = !videos.isEmpty()
        // The stored radius is in metres. For example, 20000 m is sent as 20.0 km, and no radius
        // is sent as null.
        val searchRadiusInKm = selectedSearchRadius?.let { it / 1000 }?.toFloat()

        location.latitude = selectedLatLng.latitude
        location.longitude = selectedLatLng.longitude

        // Display the debug information
        if (Installation.current(context).getShowDebugInfo(context)) {
            printDebugMessage()
        }

        // The skeleton is shown only while the list is empty, so loading further pages doesn't
        // cover existing cards.
        if (montagesAdapter.itemCount == 0) {
            requireView().montageSkeletonViewGroup.visibility = View.VISIBLE
        }

        // Videos load only after the category list exists. The callback re-enters this method only
        // when it returns a non-empty list; an empty result stops the refresh here (and its
        // spinner), and the skeleton stays visible if it was shown.
        val hasCategoryVidis = !CategoryVidiDataController.getCategoryVidis().isEmpty()
        if (!hasCategoryVidis) {
            // Load the category vidi list first and run this again once it is loaded
            CategoryVidiDataController.loadCategoryVidis(
                context,
                listener = object : VidiRestClient.LoadListListener<CategoryVidi> {
                    override fun onComplete(list: List<CategoryVidi>, nextOffset: Int, totalCount: Int, fromCache: Boolean, error: VidiError?) {
                        if (list.isNotEmpty()) {
                            refreshFromServer()
                        } else if (isVisible) {
                            requireView().swipeRefreshLayout.isRefreshing = false
                            isLoading = false
                        }
                    }
                }
            )
            return
        }

        // The offset is the count of videos already held, so each call fetches the next page of
        // 48. Clearing videos restarts paging at offset 0.
        VideoDataController.loadVideos(
            context,
            location = location,
            distance = searchRadiusInKm,
            offset = videos.size,
            limit = 48,
            listener = object : VidiRestClient.LoadListListener<Video> {
                override fun onComplete(list: List<Video>, nextOffset: Int, totalCount: Int, fromCache: Boolean, error: VidiError?) {
                    // Skip when it is not visible
                    if (!isVisible) return

                    if (error != null) {
                        // A failed page ends the load too, so the spinner stops and a later scroll
                        // or refresh asks again.
                        requireView().swipeRefreshLayout.isRefreshing = false
                        isLoading = false
                        showErrorDialog(error)
                        return
                    }

                    list?.let { loadedVideos ->
                        // List out loaded videos separated by comma
                        requireView().debugVideoIdsTextView.text = loadedVideos.map { video ->
                            video.id
                        }.sorted().toString()

                        // The field keeps every loaded video, but only this page is passed on.
                        // updateNextDataSet appends montages built from just these videos.
                        videos.addAll(loadedVideos)
                        loadUserProfiles(loadedVideos, isVideoInitialised)
                    }
                }
            }
        )
    }


    private fun loadUserProfiles(
        videos: List<Video>,
        isVideoInitialised: Boolean
    ) {
        // Get the context object when this fragment is attached to the activity or else skip when it
        // is null.
        val context = this.context ?: return

        UserProfileDataController.loadUserProfiles(
            context,
            videos.map { it.userId } as ArrayList<Int>,
            object : VidiRestClient.LoadListListener<UserProfile> {
                override fun onComplete(list: List<UserProfile>, nextOffset: Int, totalCount: Int, fromCache: Boolean, error: VidiError?) {
                    // Skip when it is not visible
                    if (!isVisible) return

                    if (error != null) {
                        // A failed page ends the load too, so the spinner stops and a later scroll
                        // or refresh asks again.
                        requireView().swipeRefreshLayout.isRefreshing = false
                        isLoading = false
                        showErrorDialog(error)
                        return
                    }

                    // once the data is fetched, then we hide the skeleton view group and show the
                    // montages view group.
                    requireView().montageSkeletonViewGroup.visibility = View.GONE

                    // disable the refresh state of the refresh layout
                    requireView().swipeRefreshLayout.isRefreshing = false

                    // set the loading state to false
                    isLoading = false

                    if (isVideoInitialised) {
                        // This videos is the newly loaded page, not the field of the same name.
                        this@MontagesBrowseFragment.updateNextDataSet(videos as ArrayList<Video>)
                    } else {
                        updateDataSet()
                    }
                }
            }
        )
    }


    private fun updateDataSet() {
        val categoryVidis = CategoryVidiDataController.getSortedCategoryVidiList(videos)

        // Create a default tab for all categories
        val defaultTabName = getString(R.string.button_category_list_fragment_tab_all)
        val defaultTabViewContent = CategoryVidi(defaultTabName, CategoryType.ALL.id)
        // The category with id 108 is looked up before "All" is inserted, then moved to index 1,
        // directly after it.
        val bookableTabViewContent = categoryVidis.firstOrNull { it.id == CategoryVidi.BOOKABLE_CATEGORY_ID }

        // Add the default tab into the list of categories
        categoryVidis.add(0, defaultTabViewContent)

        // Move the category with id 108 next to the default tab
        if (bookableTabViewContent != null) {
            categoryVidis.remove(bookableTabViewContent)
            categoryVidis.add(1, bookableTabViewContent)
        }

        // Remove all existing tabs in case there are any
        requireView().tabLayout.removeAllTabs()

        // Add the categories in the tab layout
        for (categoryVidi in categoryVidis) {
            val tab: TabLayout.Tab = requireView().tabLayout.newTab().setText(categoryVidi.name)
            requireView().tabLayout.addTab(tab)
        }

        this.categoryVidiList = categoryVidis as ArrayList<CategoryVidi>
        // Tab positions index categoryVidiList directly, so the tabs above were added in list
        // order. The empty-list guard in updateMontageDataSet skips any tab selection made before
        // a list exists.
        updateMontageDataSet(0)
    }


    private fun updateMontageDataSet(tabPosition: Int) {
        val context = this.context ?: return

        // Skip when the category tabs are still empty
        if (categoryVidiList.isEmpty()) return

        // Fetch the proper vidi content based on the selected type
        val categoryVidiTabContent = categoryVidiList[tabPosition]
        // The first page is filtered with the selected location and radius. Later pages in
        // updateNextDataSet are sorted by category only.
        val videosList = videos.getSortedVideos(categoryVidiTabContent, selectedLatLng, selectedSearchRadius)
        isLoading = false
        isEndOfMontageList = false

        selectedCategoryVidi = categoryVidiTabContent

        montages.clear()
        montages.addAll(MontageDataController.processVideosIntoMontages(videosList, selectedLatLng))

        // Display the empty state group when there are no other montages available based on the new region
        if (montages.isNotEmpty()) {
            requireView().tabLayout.visibility = View.VISIBLE
            requireView().montageEmptyStateViewGroup.visibility = View.GONE
        } else {
            requireView().tabLayout.visibility = View.GONE
            requireView().montageEmptyStateViewGroup.visibility = View.VISIBLE

            // Reset the zoom level on the map when the list is empty
            val location = Location("Selected Location", 0)
            location.latitude = selectedLatLng.latitude
            location.longitude = selectedLatLng.longitude

            googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, selectedZoomLevel.toFloat()))
        }

        // Update the montage list
        montagesAdapter.updateDataSet(montages, true)

        // Scroll back to the beginning of the list and replay the layout animation
        requireView().montageRecyclerView.smoothScrollToPosition(0)
        requireView().montageRecyclerView.smoothScrollBy(10, 0)
        requireView().montageRecyclerView.scheduleLayoutAnimation()

        // Reposition the map camera to the currently visible montages
        val visibleMontageLocations = getVisibleMontagesLocations()
        if (visibleMontageLocations.isNotEmpty()) {
            googleMap?.repositionMapCameraToLocation(context, layoutManager.findFirstVisibleItemPosition(), visibleMontageLocations, montages, markers)
        }
    }


    private fun updateNextDataSet(videos: ArrayList<Video>) {
        val categoryVidiTabContent = selectedCategoryVidi ?: return

        // Mark the end of the list when no more videos were loaded
        if (videos.isEmpty()) {
            // The end is handled once. Further empty pages return without touching the adapter
            // until a non-empty page clears the flag.
            if (!isEndOfMontageList) {
                isEndOfMontageList = true
                montagesAdapter.updateDataSet(montages, false)
                requireView().montageRecyclerView.smoothScrollBy(10, 0)
            }
            return
        }

        // Sort the newly loaded videos for the selected category
        val videosList = videos.getSortedVideos(categoryVidiTabContent)

        requireView().montageRecyclerView.smoothScrollBy(10, 0)
        montages.addAll(MontageDataController.processVideosIntoMontages(videosList, selectedLatLng))
        montagesAdapter.updateDataSet(montages, true)
        isEndOfMontageList = false

        // Reposition the map camera to the currently visible montages
        googleMap?.repositionMapCameraToLocation(requireContext(), layoutManager.findFirstVisibleItemPosition(), getVisibleMontagesLocations(), montages, markers)
    }





    override fun onMontageClick(montage: Montage, montagePosition: Int) {
        // Get the context object when this fragment is attached to the activity or else skip when it
        // is null.
        val context = this.context ?: return

        // Get the list of UUIDs of all the montages in which we're going to send along with the
        // selected position to the montage activity.
        val montageUuids = montages.map { it.uuid }

        // Call in the montage activity when a video is clicked and pass along the list of montages
        val montageIntent = MontageActivity.newLaunchIntent(context, ArrayList(montageUuids), montagePosition)

        // Auto center on the currently clicked montage marker location
        smoothScroller.targetPosition = montagePosition
        layoutManager.startSmoothScroll(smoothScroller)
        googleMap?.repositionMapCameraToLocation(context, layoutManager.findFirstVisibleItemPosition(), getVisibleMontagesLocations(), this.montages, markers)

        // Launch the montage activity after a short delay, unless the fragment has left by then
        Handler().postDelayed({
            if (!isAdded) return@postDelayed
            startActivityForResult(montageIntent, REQUEST_MONTAGE_CURRENT_POSITION)
            activity?.overridePendingTransition(R.anim.slide_in, R.anim.no_slide)
        }, 200)
    }


    override fun onMontageEmptyStateClick() {
        launchLocationPickerIntent()
    }


    override fun getInfoWindow(marker: Marker?): View? {
        // Returning null for a marker with no title lets the map use its default info window.
        if (marker?.title.isNullOrBlank()) return null

        val locationName = marker?.title
        val locationTitleView: View = (requireActivity().layoutInflater.inflate(R.layout.cell_location_info_window, null))
        locationTitleView.findViewById<TextView>(R.id.locationTextView).text = locationName

        return locationTitleView
    }


    override fun getInfoContents(marker: Marker?): View? {
        return null
    }


    private fun printDebugMessage() {
        requireView().debugViewGroup.visibility = View.VISIBLE
        requireView().debugLatLngTextView.text = selectedLatLng.latitude.toString() + "," + selectedLatLng.longitude.toString()
        // For example, a 20000 m radius is shown as "20.00 km".
        requireView().debugZoomTextView.text = "${String.format("%.2f", selectedSearchRadius?.let { it / 1000 }?.toFloat())} km"
        requireView().debugVideoCountTextView.text = videos.size.toString()
        requireView().debugVideoIdsTextView.text = "Loading.."
    }

}
