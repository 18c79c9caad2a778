/*
 * Lets the user pick a place on a map and returns it to the hosting activity as a RESULT_OK intent
 * before finishing it. The user can type a search, tap a recent search or tap the current-location
 * row. onCreate reads the arguments and builds the Play services clients. onViewCreated wires the
 * two lists and adds a SupportMapFragment, and the options menu supplies the SearchView that
 * drives autocomplete queries. Text changes and camera moves share one Handler, so each new event
 * cancels any pending delayed query. A tapped result is fetched by id, saved to the recent list
 * and kept in selectedPlace; collapsing the search item then moves the camera and sends the
 * result.
 */
package com.melvonix.android.vidi.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.framework.util.PermissionsUtils
import com.melvonix.android.framework.widget.BaseRecyclerView
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.common.SimpleLocationCallback
import com.melvonix.android.vidi.data.model.VidiPlace
import com.melvonix.android.vidi.getSearchRadiusInMetres
import com.melvonix.android.vidi.data.extension.getRecentSearchedLocations
import com.melvonix.android.vidi.data.extension.setRecentSearchedLocations
import com.melvonix.android.vidi.video.record.PlacesListListener
import com.melvonix.android.vidi.video.record.PlacesRecyclerViewAdapter
import com.crashlytics.android.Crashlytics
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.location.places.GeoDataClient
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.PlaceDetectionClient
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.RuntimeExecutionException
import java.io.Serializable

/**
 * Acts as the PlacesListListener for both lists, so taps in search results and in recent searches
 * both reach onPlaceClick.
 */
class LocationPickerFragment : BaseFragment(), PlacesListListener {

    companion object {
        /**
         * Keys for the arguments Bundle built in newInstance and read back in onCreate.
         */
        private const val ARG_BELONGS_TO_LAT_LNG = "Location.initialLatLng"
        private const val ARG_INITIAL_ZOOM_LEVEL = "initialZoomLevel"
        private const val ARG_IS_SEARCH_MODE = "isSearchMode"

        /**
         * Request code handed to startResolutionForResult when the location settings check fails
         * in a way the user can resolve.
         */
        private const val REQUEST_CHECK_SETTINGS = 1
        /**
         * Debounce window: typing "Par" then "Pari" within 500 ms cancels the first posted query,
         * so only "Pari" reaches the autocomplete service.
         */
        private const val QUERY_DELAY_MILLIS = 500L

        /**
         * The zoom is put only when non-null, so a missing zoom leaves the key absent and onCreate
         * keeps the 12.0f default.
         */
        fun newInstance(latLng: LatLng? = null, zoomLevel: Float? = null, isSearchMode: Boolean = false) =
                LocationPickerFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(ARG_BELONGS_TO_LAT_LNG, latLng)
                        zoomLevel?.let { putFloat(ARG_INITIAL_ZOOM_LEVEL, zoomLevel) }
                        putBoolean(ARG_IS_SEARCH_MODE, isSearchMode)
                    }
                }
    }

    private lateinit var geoDataClient: GeoDataClient
    private var googleMap: GoogleMap? = null
    private lateinit var mapFragment: SupportMapFragment
    private lateinit var placeDetectionClient: PlaceDetectionClient
    private lateinit var fusedLocationProvider: FusedLocationProviderClient
    /**
     * Kept in a field so the very same instance can be passed to removeLocationUpdates once a
     * location arrives.
     */
    private var locationCallback: SimpleLocationCallback? = null
    private var initialLatLng: LatLng? = null
    private lateinit var searchView: SearchView
    private lateinit var searchMenuItem: MenuItem
    private var isSearchMode = false
    /**
     * Set by onPlaceClick and read when the search item collapses; null means collapsing returns
     * nothing.
     */
    private var selectedPlace: Place? = null
    /**
     * Shared by the camera-idle and text-change paths; removeCallbacksAndMessages(null) drops
     * every pending query from either path.
     */
    private val handler = Handler()

    /**
     * Default used when no zoom argument is given, and the zoom applied when centring on a LatLng.
     */
    private var initialZoomLevel: Float = 12.0f
    private var placeList = ArrayList<VidiPlace>()
    /**
     * Ordered oldest to newest; saveRecentSearchedLocation appends, and the reversed layout
     * manager shows the last entry at the top.
     */
    private var placeRecentList = ArrayList<VidiPlace>()

    private lateinit var placesAdapter: PlacesRecyclerViewAdapter
    private lateinit var placesRecentAdapter: LocationsRecentRecyclerViewAdapter

    /**
     * The clients and the map fragment are created only when a context is present; otherwise these
     * lateinit fields stay unset and later use throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        context?.let {
            geoDataClient = Places.getGeoDataClient(it)
            mapFragment = SupportMapFragment.newInstance()
            placeDetectionClient = Places.getPlaceDetectionClient(it)
            fusedLocationProvider = LocationServices.getFusedLocationProviderClient(it)
        }

        arguments?.getParcelable<LatLng>(ARG_BELONGS_TO_LAT_LNG)?.let {
            initialLatLng = it
        }
        // getFloat with the current value as default keeps 12.0f when newInstance got no zoom.
        arguments?.let { initialZoomLevel = it.getFloat(ARG_INITIAL_ZOOM_LEVEL, initialZoomLevel) }
        arguments?.let { isSearchMode = it.getBoolean(ARG_IS_SEARCH_MODE) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_location_picker, container, false)
    }

    /**
     * The adapters must exist before setupLayouts attaches them and before
     * initRecentSearchedLocations pushes data into placesRecentAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        placesAdapter = PlacesRecyclerViewAdapter(this)
        placesRecentAdapter = LocationsRecentRecyclerViewAdapter(this)

        setupLayouts()
        setupGoogleMapFragment()
        initRecentSearchedLocations()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // setupSearchView registers the expand listener before expandActionView runs, so the
        // immediate expansion already shows the empty state.
        inflater?.inflate(R.menu.menu_search_location, menu)
        menu?.findItem(R.id.actionSearch)?.let { searchMenuItem ->
            (searchMenuItem.actionView as? SearchView)?.let { searchView ->
                setupSearchView(searchMenuItem, searchView)
                searchMenuItem.expandActionView()
            }
        }
    }

    /**
     * Asks for location permission on every start while it is missing; only a granted answer in
     * onRequestPermissionsResult goes on to fetch the user's location.
     */
    override fun onStart() {
        super.onStart()
        (activity as BaseActivity).supportActionBar?.title = ""

        if (!PermissionsUtils.isPermissionGranted(this, PermissionsUtils.Permission.LOCATION)) {
            PermissionsUtils.requestPermission(this, PermissionsUtils.Permission.LOCATION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (PermissionsUtils.isRequestGranted(requestCode, permissions, grantResults, this,
                        PermissionsUtils.Permission.LOCATION) == PermissionsUtils.PermissionStatus.ALLOW) {
            getUserLocation()
        }
    }

    private fun setupLayouts() {
        // reverseLayout lays items from bottom to top, so with stackFromEnd the newest,
        // last-appended recent search sits at the top.
        val linearLayoutManager = LinearLayoutManager(context!!)
        linearLayoutManager.reverseLayout = true
        linearLayoutManager.stackFromEnd = true

        view!!.findViewById<BaseRecyclerView>(R.id.locationRecyclerView).adapter = placesAdapter
        view!!.findViewById<BaseRecyclerView>(R.id.recentLocationRecyclerView).adapter = placesRecentAdapter
        view!!.findViewById<BaseRecyclerView>(R.id.recentLocationRecyclerView).layoutManager = linearLayoutManager
        // Without permission the tap only raises the request; the location is then fetched from
        // onRequestPermissionsResult after a grant.
        view!!.findViewById<LinearLayout>(R.id.currentLocationViewGroup).setOnClickListener {
            if (!PermissionsUtils.isPermissionGranted(this, PermissionsUtils.Permission.LOCATION)) {
                PermissionsUtils.requestPermission(this, PermissionsUtils.Permission.LOCATION)
            } else {
                getUserLocation()
            }
        }
    }

    private fun setupGoogleMapFragment() {
        val activity = activity ?: return
        // The map goes into mapViewGroup through the activity's fragment manager; the commit is
        // asynchronous, so the map is used only from the getMapAsync callback.
        activity.supportFragmentManager.beginTransaction()
                .add(view!!.findViewById<FrameLayout>(R.id.mapViewGroup).id, mapFragment)
                .commit()
        mapFragment.getMapAsync { googleMap ->
            this.googleMap = googleMap
            context?.let {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(it, R.raw.map_style))
                // Debounce place queries until the camera has settled
                googleMap.setOnCameraMoveListener {
                    // A camera move also cancels a delayed text query still waiting to run.
                    handler.removeCallbacksAndMessages(null)
                }
                googleMap.setOnCameraIdleListener {
                    handler.postDelayed({ updateDataSet() }, QUERY_DELAY_MILLIS)
                }
                // With no initial LatLng nothing moves, and the map keeps its default camera.
                repositionMapCameraToLocation(latLng = initialLatLng)
            }
        }
    }

    /**
     * Loads the persisted recent searches and hides their section when the list is empty.
     */
    private fun initRecentSearchedLocations() {
        context?.let { context ->
            placeRecentList = Installation.current(context).getRecentSearchedLocations(context)
            updatePlaceRecentLayout()
        }
    }

    private fun setupSearchView(searchMenuItem: MenuItem, searchView: SearchView) {
        this.searchMenuItem = searchMenuItem
        this.searchView = searchView

        this.searchView.apply {
            // Capitalises the first letter of each word typed.
            inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS
            (findViewById<View>(R.id.search_src_text) as TextView).hint = getString(R.string.hint_search)
        }

        // The query is normally blank here, so this shows the recent-searches empty state rather
        // than the results list.
        updateEmptyStateView(true, this.searchView.query.toString())

        this.searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                updateEmptyStateView(true, this@LocationPickerFragment.searchView.query.toString())
                return true
            }

            // With a selected place, collapsing moves the camera and finishes the activity with
            // it; with none, it just closes the search field.
            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                selectedPlace?.let {
                    repositionMapCameraToLocation(it)
                    startResultIntentWithPlace(it)
                }
                return true
            }
        })

        this.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Runs the query at once and cancels the delayed one from the last text change, so the
            // same text is not queried twice.
            override fun onQueryTextSubmit(query: String): Boolean {
                updateEmptyStateView(true, query)
                updateDataSet(query)
                handler.removeCallbacksAndMessages(null)
                searchView.clearFocus()
                return true
            }

            // Every keystroke restarts the 500 ms timer, so only the text left after a pause is
            // queried.
            override fun onQueryTextChange(newText: String): Boolean {
                updateEmptyStateView(true, newText)
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ updateDataSet(newText) }, QUERY_DELAY_MILLIS)
                return true
            }
        })
    }

    /**
     * An entry with the same id is moved to the end rather than added twice, so the end always
     * holds the latest pick; the whole list is persisted each time.
     */
    private fun saveRecentSearchedLocation(vidiPlace: VidiPlace) {
        context?.let { context ->
            placeRecentList.firstOrNull { it.id == vidiPlace.id }?.let {
                placeRecentList.remove(vidiPlace)
                placeRecentList.add(vidiPlace)
            } ?: run {
                placeRecentList.add(vidiPlace)
            }
            Installation.current(context).setRecentSearchedLocations(context, placeRecentList)
            updatePlaceRecentLayout()
        }
    }

    private fun updatePlaceRecentLayout() {
        placesRecentAdapter.updateDataSet(placeRecentList)
        view!!.findViewById<LinearLayout>(R.id.recentSearchesViewGroup).visibility = if (placeRecentList.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * With searchMode false, both the results and the empty state are hidden and the query is
     * cleared. Otherwise, text such as "  " counts as blank and shows the recent-searches empty
     * state, while any other text shows the results list.
     */
    internal fun updateEmptyStateView(searchMode: Boolean, searchText: String) {
        if (!searchMode) {
            view!!.findViewById<BaseRecyclerView>(R.id.locationRecyclerView).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.recentSearchesEmptyStateViewGroup).visibility = View.GONE
            // Clearing the query fires onQueryTextChange with "", whose delayed updateDataSet does
            // nothing because the text is blank.
            searchView.setQuery("", false)
            searchView.clearFocus()
        } else {
            if (searchText.isNullOrBlank()) {
                view!!.findViewById<BaseRecyclerView>(R.id.locationRecyclerView).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.recentSearchesEmptyStateViewGroup).visibility = View.VISIBLE
            } else {
                view!!.findViewById<BaseRecyclerView>(R.id.locationRecyclerView).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.recentSearchesEmptyStateViewGroup).visibility = View.GONE
            }
        }
    }

    /**
     * If both arguments are given, the place's viewport is applied first and the LatLng zoom then
     * overrides it; nothing happens before the map is ready.
     */
    private fun repositionMapCameraToLocation(place: Place? = null, latLng: LatLng? = null) {
        googleMap?.apply {
            place?.let {
                moveCamera(CameraUpdateFactory.newLatLngBounds(place.viewport, 0))
            }

            latLng?.let {
                moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, initialZoomLevel))
            }
        }
    }

    /**
     * The recent list and the views are updated whether or not the lookup succeeds; on failure
     * selectedPlace becomes null, so the collapse below returns no result.
     */
    override fun onPlaceClick(vidiPlace: VidiPlace) {
        geoDataClient.getPlaceById(vidiPlace.id)
                .addOnCompleteListener { task ->
                    saveRecentSearchedLocation(vidiPlace)
                    updateEmptyStateView(false, searchView.query.toString())
                    selectedPlace = if (task.isSuccessful) task.result?.firstOrNull() else null
                    // Collapsing triggers onMenuItemActionCollapse, which consumes selectedPlace
                    // set just above.
                    searchMenuItem.collapseActionView()
                }
    }

    /**
     * A null or blank text sends no request. Otherwise the predictions are biased by a bounds
     * built around the single point at the camera's centre.
     */
    internal fun updateDataSet(searchText: String? = null) {
        if (!searchText.isNullOrBlank()) {
            val bounds = LatLngBounds.builder().include(googleMap?.cameraPosition?.target).build()
            geoDataClient.getAutocompletePredictions(searchText, bounds, null).addOnCompleteListener { task ->
                try {
                    // The list is cleared before task.result is read; a failed task throws there,
                    // so the adapter is not refreshed and the error is only logged.
                    placeList.clear()
                    placeList.addAll(task.result?.map {
                        VidiPlace(
                                it.placeId.toString(),
                                it.getPrimaryText(null).toString(),
                                it.getSecondaryText(null).toString()
                        )
                    } ?: arrayListOf())
                    placesAdapter.updateDataSet(placeList)
                } catch (e: RuntimeExecutionException) {
                    Crashlytics.logException(e)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun getUserLocation() {
        // Updates every 3 s at balanced power accuracy, used both for the settings check and as a
        // fallback when there is no last known location.
        val locationRequest = LocationRequest().apply {
            interval = 3000
            fastestInterval = 3000
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

        val client: SettingsClient = LocationServices.getSettingsClient(requireContext())
        val task: com.google.android.gms.tasks.Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())
        // Stops updates after the first non-null location and resolves the current place from
        // there; the Location value itself is not used.
        locationCallback = SimpleLocationCallback({ locationResult ->
            if (locationResult?.lastLocation != null) {
                fusedLocationProvider.removeLocationUpdates(locationCallback)
                updateUserLocationCamera()
            }
        })
        task.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
            override fun onSuccess(response: LocationSettingsResponse?) {
                // A cached location skips live updates entirely; with none cached, updates are
                // requested on the main looper until the callback above removes them.
                fusedLocationProvider.lastLocation.addOnSuccessListener(object : OnSuccessListener<Location> {
                    override fun onSuccess(location: Location?) {
                        if (location == null) {
                            fusedLocationProvider.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
                        } else {
                            updateUserLocationCamera()
                        }
                    }
                })
            }
        })
        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                // Only resolvable failures show the system dialog; other settings failures end
                // silently.
                if (exception is ResolvableApiException) {
                    exception.startResolutionForResult(requireActivity(), REQUEST_CHECK_SETTINGS)
                }
            }
        })
    }

    @SuppressLint("MissingPermission")
    internal fun updateUserLocationCamera() {
        placeDetectionClient.getCurrentPlace(null)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        task.result?.firstOrNull()?.let { placeLikelihood ->
                            placeLikelihood.place?.let {
                                repositionMapCameraToLocation(it)
                                startResultIntentWithPlace(it, true)
                            }
                        }
                    }
                }
    }

    @SuppressLint("MissingPermission")
    private fun startResultIntentWithPlace(place: Place, isCurrentPlaceSelected: Boolean = false) {
        val intent = Intent().apply {
            putExtra("latLngResult", place.latLng)
            putExtra("locationName", place.name)
            putExtra("zoomLevel", googleMap?.cameraPosition?.zoom as Serializable?)
            putExtra("searchRadius", if (isCurrentPlaceSelected) 0.0 else place.getSearchRadiusInMetres())
        }

        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

}
