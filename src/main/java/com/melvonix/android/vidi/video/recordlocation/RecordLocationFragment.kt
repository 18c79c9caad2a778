/*
 * Shows a list of places near the device, or place suggestions for typed search text, and hands
 * the tapped place back to the host activity as its result before closing it. On start,
 * getUserLocation checks the location permission and settings, then takes a cached fix or waits
 * for one update. It stores the fix in location and fills the list from current-place detection.
 * Search text goes to updateDataSet, which queries autocomplete biased toward that fix, while
 * blank text restores the nearby list. One placeList is cleared and refilled for every result.
 */
package com.melvonix.android.vidi.video.recordlocation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.util.PermissionsUtils
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.common.SimpleLocationCallback
import com.melvonix.android.vidi.data.model.VidiPlace
import com.melvonix.android.vidi.video.record.PlacesListListener
import com.melvonix.android.vidi.video.record.PlacesRecyclerViewAdapter
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.GeoDataClient
import com.google.android.gms.location.places.PlaceDetectionClient
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.android.synthetic.main.fragment_record_location.view.*
import java.io.Serializable

class RecordLocationFragment : BaseFragment(), PlacesListListener {

    private lateinit var placesAdapter: PlacesRecyclerViewAdapter
    private lateinit var searchView: SearchView
    private lateinit var geoDataClient: GeoDataClient
    private lateinit var placeDetectionClient: PlaceDetectionClient
    /**
     * Shared by both loaders; each result clears it and passes the same instance to the adapter
     * again.
     */
    private var placeList = ArrayList<VidiPlace>()
    internal lateinit var fusedLocationProvider: FusedLocationProviderClient
    /**
     * Stays null until getUserLocation gets past its permission check, so onStop has nothing to
     * remove before then.
     */
    internal var locationCallback: SimpleLocationCallback? = null
    /**
     * Latest device fix, null until the first one arrives; searches read it to bias their
     * predictions.
     */
    internal var location: Location? = null

    companion object {
        const val EXTRA_RESULT_VIDI_PLACE = "RecordLocation.vidiPlace"

        fun newInstance(): RecordLocationFragment {
            return RecordLocationFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu to run, which is what assigns searchView.
        setHasOptionsMenu(true)

        // The clients are created only when a context is attached; being lateinit, any later use
        // throws if this block was skipped.
        context?.run {
            geoDataClient = Places.getGeoDataClient(this)
            placeDetectionClient = Places.getPlaceDetectionClient(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as BaseActivity).apply {
            setSupportActionBar(requireView().toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.title = ""
            requireView().toolbar.setNavigationIcon(R.drawable.ic_back_magenta)
            // Created here so that it exists before onStart calls getUserLocation.
            fusedLocationProvider = LocationServices.getFusedLocationProviderClient(this)
        }

        placesAdapter = PlacesRecyclerViewAdapter(this)
        requireView().placesRecyclerView.adapter = placesAdapter
        requireView().placesRecyclerView.setEmptyStateView(requireView().emptyStateViewGroup)
        requireView().swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        requireView().swipeRefreshLayout.setOnRefreshListener {
            // Reads the lateinit searchView, so a pull-to-refresh only works after
            // onCreateOptionsMenu has stored it.
            updateDataSet(searchView.query.toString(), location)
        }

        if (placesAdapter.itemCount == 0) {
            updateDataSetWithUserLocation()
        }
    }

    override fun onStart() {
        super.onStart()
        getUserLocation()
    }

    override fun onStop() {
        super.onStop()
        // Stops a pending location request; onStart asks again.
        locationCallback?.let { fusedLocationProvider.removeLocationUpdates(it) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only an ALLOW result retries; any other status leaves the list as it is.
        val permissionStatus = PermissionsUtils.isRequestGranted(requestCode, permissions, grantResults, this,
            PermissionsUtils.Permission.LOCATION)
        if (permissionStatus == PermissionsUtils.PermissionStatus.ALLOW) {
            getUserLocation()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_search_location, menu)

        menu?.findItem(R.id.actionSearch)?.let { item ->
            item.actionView?.let { view ->
                (view as? SearchView)?.let {
                    setupSearchView(it)
                    it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                        // Clearing focus hides the keyboard after a submit; the query itself is
                        // the same one that onQueryTextChange already ran.
                        override fun onQueryTextSubmit(query: String): Boolean {
                            updateDataSet(query, location)
                            searchView.clearFocus()
                            return true
                        }

                        override fun onQueryTextChange(newText: String): Boolean {
                            // Fires on every keystroke, so each character starts its own request
                            // and the list shows whichever result completes last.
                            updateDataSet(newText, location)
                            return true
                        }
                    })
                }
            }
        }
    }

    private fun setupSearchView(searchView: SearchView) = with(searchView) {
        findViewById<TextView>(R.id.search_src_text).run {
            // The hint goes on the SearchView's inner text field, found by the support library's
            // id.
            hint = getString(R.string.hint_search)
        }
        // Kept so the refresh listener can re-run the current query.
        this@RecordLocationFragment.searchView = this
    }

    @SuppressLint("MissingPermission")
    private fun getUserLocation() {
        // Without permission, this requests it and returns; onRequestPermissionsResult calls back
        // here once access is granted.
        if (!PermissionsUtils.isPermissionGranted(this, PermissionsUtils.Permission.LOCATION)) {
            PermissionsUtils.requestPermission(this, PermissionsUtils.Permission.LOCATION)
            return
        }

        val locationRequest = LocationRequest()
        // The 1000 ms intervals matter only briefly, because the callback removes itself after the
        // first fix.
        locationRequest.interval = 1000
        locationRequest.fastestInterval = 1000
        locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

        val locationSettingsBuilder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val locationSettingsClient = LocationServices.getSettingsClient(requireContext())
        val result = locationSettingsClient.checkLocationSettings(locationSettingsBuilder.build())

        // Handles a one-shot update: it stores the fix, unregisters itself, then loads nearby
        // places.
        locationCallback = SimpleLocationCallback { locationResult ->
            locationResult?.lastLocation?.let { newLocation ->
                location = newLocation
                fusedLocationProvider.removeLocationUpdates(locationCallback)
                updateDataSetWithUserLocation()
            }
        }

        result.addOnSuccessListener {
            // A cached fix is used at once; updates are requested only when none exists, and they
            // are delivered on the main looper so the callback can touch views.
            fusedLocationProvider.lastLocation.addOnSuccessListener { lastLocation ->
                if (lastLocation == null) {
                    fusedLocationProvider.requestLocationUpdates(locationRequest, locationCallback,
                        Looper.getMainLooper())
                } else {
                    location = lastLocation
                    updateDataSetWithUserLocation()
                }
            }
        }
        result.addOnFailureListener {
            if (it is ResolvableApiException) {
                // If the settings can be fixed by the user, this shows the system dialog with
                // request code 1.
                it.startResolutionForResult(activity, 1)
            }
        }
    }

    @SuppressLint("MissingPermission")
    internal fun updateDataSetWithUserLocation() {
        // A failed detection leaves the current list and adapter untouched.
        placeDetectionClient.getCurrentPlace(null).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                placeList.clear()
                @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                val list = task.result?.map {
                    VidiPlace(it.place.id, it.place.name.toString(), it.place.address.toString())
                } ?: arrayListOf()
                placeList.addAll(list)
                placesAdapter.updateDataSet(placeList)
            }
        }
    }

    private fun updateDataSet(searchText: String, location: Location?) {

        // Text such as "  " counts as blank and reverts to nearby places. The spinner is cleared
        // at once, even though the nearby list arrives asynchronously.
        if (searchText.isBlank()) {
            updateDataSetWithUserLocation()
            requireView().swipeRefreshLayout.isRefreshing = false
            requireView().suggestedPlacesTextView.visibility = View.VISIBLE
            return
        }

        requireView().suggestedPlacesTextView.visibility = View.GONE
        // A box built from one point has both corners on the fix, e.g. 48.2, 16.4. With no fix,
        // null bounds are passed and no area bias is given.
        val latLngBounds = location?.run { LatLngBounds.builder().include(LatLng(latitude, longitude)).build() }

        val autocompleteFilter = AutocompleteFilter.Builder()
            .setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE)
            .build()
        val result = geoDataClient.getAutocompletePredictions(searchText, latLngBounds, autocompleteFilter)
        result.addOnCompleteListener {
            // A result that arrives while the fragment is not visible is dropped before it touches
            // the list or views.
            if (!isVisible) {
                return@addOnCompleteListener
            }
            placeList.clear()
            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            // A failed request (e.g. offline) lists no places rather than reading its result.
            val list = (if (it.isSuccessful) it.result else null)?.map { prediction ->
                VidiPlace(prediction.placeId.toString(), prediction.getPrimaryText(null).toString(),
                    prediction.getSecondaryText(null).toString())
            } ?: arrayListOf()
            placeList.addAll(list)
            placesAdapter.updateDataSet(placeList)
            requireView().swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onPlaceClick(vidiPlace: VidiPlace) {
        val data = Intent()
        // The cast throws ClassCastException unless VidiPlace implements Serializable.
        data.putExtra(EXTRA_RESULT_VIDI_PLACE, vidiPlace as Serializable)
        // If the fragment is detached, activity is null, and the click neither sets a result nor
        // finishes.
        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }
}
