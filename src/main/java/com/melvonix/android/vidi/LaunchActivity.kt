package com.melvonix.android.vidi

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.framework.util.PermissionsUtils
import com.melvonix.android.framework.util.PermissionsUtils.Permission
import com.melvonix.android.framework.util.PermissionsUtils.PermissionStatus
import com.melvonix.android.vidi.common.SimpleLocationCallback
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.CategoryVidiDataController
import com.melvonix.android.vidi.data.controller.CurrencyDataController
import com.melvonix.android.vidi.data.controller.DeepLinkingController
import com.melvonix.android.vidi.data.controller.DestinationDataController
import com.melvonix.android.vidi.data.controller.MontageDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VideoDataController
import com.melvonix.android.vidi.data.extension.getSelectedLocation
import com.melvonix.android.vidi.data.extension.loadUserProfiles
import com.melvonix.android.vidi.data.extension.loadVideos
import com.melvonix.android.vidi.data.extension.setSelectedLocation
import com.melvonix.android.vidi.data.extension.setSelectedLocationName
import com.melvonix.android.vidi.data.extension.setSelectedSearchRadius
import com.melvonix.android.vidi.data.extension.setSelectedZoomLevel
import com.melvonix.android.vidi.data.model.CategoryVidi
import com.melvonix.android.vidi.data.model.Currency
import com.melvonix.android.vidi.data.model.Destination
import com.melvonix.android.vidi.data.model.UserProfile
import com.melvonix.android.vidi.data.model.Video
import com.melvonix.android.vidi.montage.MontageActivity
import com.melvonix.android.vidi.offer.OfferActivity
import com.melvonix.android.vidi.referral.ReferralActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.places.PlaceDetectionClient
import com.google.android.gms.location.places.PlaceLikelihoodBufferResponse
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.model.LatLng
import io.branch.referral.Branch

class LaunchActivity : BaseActivity(), DeepLinkingController.DeepLinkListener {

    companion object {

        private val REQUEST_MAIN_NAVIGATION     = 1
        private val REQUEST_CHECK_SETTINGS      = 2

        private val REQUEST_AUTHENTICATION      = 3
        private val REQUEST_MONTAGE_PLAYER      = 4
        private val REQUEST_OFFER_ACTIVITY      = 5

        /**
         * Used when no network country is known or no destination matches it.
         */
        private val FALLBACK_LAT_LNG = LatLng(3.1390, 101.6869)

    }

    private lateinit var placeDetectionClient: PlaceDetectionClient

    internal lateinit var fusedLocationProvider: FusedLocationProviderClient
    internal var locationCallback: SimpleLocationCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fusedLocationProvider = LocationServices.getFusedLocationProviderClient(this)

        // Must come before setContentView(); Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_launch)

        placeDetectionClient = Places.getPlaceDetectionClient(this)

        val packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        val buildVersionName = packageInfo.versionName
        val buildVersionNumber = packageInfo.versionCode

        val buildNumberText = findViewById<TextView>(R.id.buildNumberTextView)
        buildNumberText.text = getString(R.string.message_build_version_name, buildVersionName, buildVersionNumber)

        val appNameTextView = findViewById<TextView>(R.id.appNameTextView)
        appNameTextView.text = getString(R.string.app_name).toLowerCase()
    }

    override fun onStart() {
        super.onStart()
        val branch = Branch.getInstance()

        branch.initSession(Branch.BranchReferralInitListener { referringParams, error ->
            if (error == null) {
                Log.i("Branch_SDK", referringParams.toString())
                if (intent != null && intent.data != null) {
                    // App is opened from a deep link.
                    DeepLinkingController.openAppDeepLink(intent, this@LaunchActivity)
                } else {
                    // App is NOT opened from a deep link; call Branch deep link controller to see whether it's
                    // opened by Branch deep link.
                    DeepLinkingController.openBranchDeepLink(referringParams, this@LaunchActivity)
                }
            } else {
                // A failed Branch session is not fatal; startup continues as if no link were
                // present.
                Log.e("Branch_SDK", error.message)
                next()
            }

        }, this.intent.data, this)
    }

    /**
     * Replacing the intent lets the Branch session started in onStart read the new link data
     * instead of the one the activity was first created with.
     */
    override fun onNewIntent(intent: Intent) {
        this.intent = intent
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // On a grant, next() finds the permission present and moves on to preselectLocation(). On
        // a denial, the location is estimated from the network country instead.
        if (PermissionsUtils.isRequestGranted(requestCode, permissions, grantResults, this, Permission.LOCATION) == PermissionStatus.ALLOW) {
            // Preselect user's nearest location first.
            next()
        } else {
            // Permission is not given; use cell tower country location.
            useCellTowerToEstimateLocation()
        }
    }

    /**
     * Every returning screen resumes startup, whatever the result code, except a declined location
     * settings dialog: then the location is estimated from the network country, as on a denied
     * permission, instead of asking again. This covers the referral, montage and offer screens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode != Activity.RESULT_OK) {
            useCellTowerToEstimateLocation()
        } else {
            next()
        }
    }

    /**
     * Startup runs as a chain that re-enters itself: each step loads what is missing and calls
     * next() again when it finishes. Steps already done are skipped on re-entry, so the order is
     * fixed: category Vidis, then currencies, then a selected location, then the main screen. Any
     * caller may call this again to resume from the first incomplete step.
     */
    internal fun next() {
        val categoryVidis = CategoryVidiDataController.getCategoryVidis()
        if (categoryVidis.isEmpty()) {
            CategoryVidiDataController.loadCategoryVidis(this, listener = object : VidiRestClient.LoadListListener<CategoryVidi> {

                override fun onComplete(list: List<CategoryVidi>, nextOffset: Int, totalCount: Int, isCacheResult: Boolean, error: VidiError?) {
                    if (error != null) {
                        displayErrorActionMessage(error)
                    } else {
                        next()
                    }
                }

            })
        } else {
            // Category Vidis data are available; use this category Vidi list data to continue the app initialization.
            // Next initialisation step is not triggering currency list request if it's done
            val currencies = CurrencyDataController.getCurrencies()
            if (currencies.isEmpty()) {
                CurrencyDataController.loadCurrencies(this, listener = object : VidiRestClient.LoadListListener<Currency> {

                    override fun onComplete(list: List<Currency>, nextOffset: Int, totalCount: Int, isCacheResult: Boolean, error: VidiError?) {
                        if (error != null) {
                            displayErrorActionMessage(error)
                        } else {
                            next()
                        }
                    }

                })
            } else {
                // Currency data are available; use this currency list data to continue the app initialization.
                // Next initialisation step is preselecting the user current location, but not triggering it if it's done
                // beforehand.
                val selectedLatLng = Installation.current(this).getSelectedLocation(this)
                if (selectedLatLng == null) {
                    if (!PermissionsUtils.isPermissionGranted(this@LaunchActivity, Permission.LOCATION)) {
                        PermissionsUtils.requestPermission(this@LaunchActivity, Permission.LOCATION)
                    } else {
                        preselectLocation()
                    }
                } else {
                    // Target location is available; use it to continue the app initialization.
                    // Finish initialisation steps, and go to main activity.
                    startMainActivity()
                }
            }
        }
    }

    private fun startMainActivity() {
        // Finish initialisation steps, and go to main activity.
        val intent = LocationNavigationActivity.newLaunchIntent(this)
        startActivity(intent)
        finish()
    }

    private fun displayErrorActionMessage(error: VidiError) {
        val errorContainerView = findViewById<LinearLayout>(R.id.errorViewGroup)
        errorContainerView.visibility = View.VISIBLE

        val errorTextView = findViewById<TextView>(R.id.errorTextView)
        when (error.errorType) {
            VidiError.ErrorType.NO_CONNECTION -> errorTextView.text = getString(R.string.launch_title_no_internet_connection)
            else -> errorTextView.text = getString(R.string.launch_title_data_connection_error)
        }

        val retryButton = findViewById<Button>(R.id.retryButton)
        // Setting the listener replaces any earlier one, so repeated errors never stack several
        // retries on one button.
        retryButton.setOnClickListener(object: View.OnClickListener {

            override fun onClick(v: View?) {
                val errorContainerView = findViewById<LinearLayout>(R.id.errorViewGroup)
                errorContainerView.visibility = View.GONE

                // Commence the next setup workflow from current failed setup process.
                next()
            }

        })
    }

    /**
     * Only reached from next() after the location permission was found granted.
     */
    @SuppressLint("MissingPermission")
    private fun preselectLocation() {
        // Create the location request to start receiving updates
        val locationRequest = LocationRequest()
        // Ask for a fix every 3000 ms (3 seconds) until the first one arrives.
        locationRequest.interval = 3000
        locationRequest.fastestInterval = 3000
        locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

        // Create LocationSettingsRequest object using location request
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        val locationSettingsRequest = builder.build()

        // Check whether location settings are satisfied
        val settingsClient = LocationServices.getSettingsClient(this)
        val task = settingsClient.checkLocationSettings(locationSettingsRequest)

        // Assigned before the settings task listeners run, so requestLocationUpdates never
        // receives a null callback.
        locationCallback = SimpleLocationCallback {
            if (it == null || it.lastLocation == null) {
                return@SimpleLocationCallback
            }

            // Updates are removed on the first usable fix, so only one place lookup runs. The fix
            // itself is not stored; updateUserLocation() asks place detection for the current
            // place.
            fusedLocationProvider.removeLocationUpdates(locationCallback)
            updateUserLocation()
        }

        task.addOnSuccessListener {

            fusedLocationProvider.lastLocation.addOnSuccessListener {

                if (it == null) {
                    // User's location is not known; register location update listener.
                    fusedLocationProvider.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
                } else {
                    // If location settings are satisfied, update user location.
                    updateUserLocation()
                }

            }

        }

        task.addOnFailureListener {

            // Other failures show nothing and do not continue startup. A resolved dialog returns
            // through onActivityResult(), which calls next() and checks the settings again; a
            // declined one estimates the location from the network country instead.
            if (it is ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
                // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                it.startResolutionForResult(this@LaunchActivity, REQUEST_CHECK_SETTINGS);
            }
        }
    }

    @SuppressLint("MissingPermission")
    internal fun updateUserLocation() {
        // Only the most likely place is used. Its position and radius become the selected
        // location, which lets the next pass of next() go to the main screen. When detection fails
        // or finds no place, the location is estimated from the network country instead.
        placeDetectionClient.getCurrentPlace(null)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        val likelyPlaces: PlaceLikelihoodBufferResponse? = task.result

                        likelyPlaces?.let {
                            val place = it.firstOrNull()?.place

                            place?.let {
                                Installation.current(this@LaunchActivity).setSelectedLocation(this@LaunchActivity, LatLng(place.latLng.latitude, place.latLng.longitude))
                                Installation.current(this@LaunchActivity).setSelectedSearchRadius(this@LaunchActivity, place.getSearchRadiusInMetres())

                                // Place detection is complete; go to next initialisation step.
                                next()
                            } ?: useCellTowerToEstimateLocation()
                        }
                    } else {
                        useCellTowerToEstimateLocation()
                    }
                }
    }

    private fun useCellTowerToEstimateLocation() {
        // This function is triggered when the location permission is not granted, or the
        // location settings or place detection give no place.
        // Check if can use cell tower country data to find destination data.
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // A null network country means no cellular network is known, so the fixed fallback point
        // is used.
        if (telephonyManager.networkCountryIso == null) {
            // Default to Kuala Lumpur, Malaysia as the center point.
            assignSelectedParameters(FALLBACK_LAT_LNG)
        } else {
            DestinationDataController.loadDestinations(this, listener = object : VidiRestClient.LoadListListener<Destination> {

                override fun onComplete(list: List<Destination>, nextOffset: Int, totalCount: Int, isCacheResult: Boolean, error: VidiError?) {
                    if (error != null) {
                        // Retry resumes startup with next(), which asks for the permission again.
                        displayErrorActionMessage(error)
                        return
                    }

                    // Country codes are compared in upper case, so a network value of "my" matches
                    // a destination country of "MY". Sorting by id makes the pick repeatable when
                    // several destinations share a country.
                    val destinations = list.asSequence()
                            .filter { it.country == telephonyManager.networkCountryIso.toUpperCase() }
                            .sortedBy { it.id }
                            .toList()

                    // Save the first found destination centre LatLng.
                    val destination = destinations.firstOrNull()
                    // The null check above is what makes the two !! calls below hold.
                    if (destination?.latitude != null && destination.longitude != null) {
                        assignSelectedParameters(LatLng(destination.latitude!!, destination.longitude!!))
                    } else {
                        // Default to Kuala Lumpur, Malaysia as the center point.
                        assignSelectedParameters(latLng = FALLBACK_LAT_LNG)
                    }
                }

            })
        }
    }

    /**
     * Used by both fallback paths. Storing a location here makes the location step of next() count
     * as done.
     */
    internal fun assignSelectedParameters(latLng: LatLng) {
        Installation.current(this@LaunchActivity).setSelectedLocation(this@LaunchActivity, latLng)
        Installation.current(this@LaunchActivity).setSelectedZoomLevel(this@LaunchActivity, 12.0f)
        // 20.0 * 1000.0 gives a 20,000 m (20 km) search radius around the estimated point; zoom 12
        // pairs with it on the map.
        Installation.current(this@LaunchActivity).setSelectedSearchRadius(this@LaunchActivity, 20.0 * 1000.0)

        // Location parameters are assigned; go to next initialisation step.
        next()
    }

    /**
     * Open the referral screen for the referring user's profile, after receiving a referral deep link.
     *
     * @param touristlyId ID value for a Vidi user profile.
     */
    override fun onReferralDeepLinkReceived(touristlyId: Int) {
        // Errors, a success with no profile, and a window without focus fall back to normal startup.
        UserProfileDataController.loadUserProfiles(this, arrayListOf(touristlyId), object : VidiRestClient.LoadListListener<UserProfile> {

            override fun onComplete(list: List<UserProfile>, nextOffset: Int, totalCount: Int, isCacheResult: Boolean, error: VidiError?) {
                if (error != null) {
                    // Cannot process the deep link to open the requested user's profile; ignore the URL param value
                    // and move forward with app's home screen.
                    next()
                } else {
                    val profile = list.firstOrNull()
                    profile?.let {
                        val intent = ReferralActivity.newLaunchIntent(this@LaunchActivity, profile.uuid)
                        // The referral screen opens only while this activity has window focus. Its
                        // result returns through onActivityResult(), which resumes startup.
                        if (hasWindowFocus()) {
                            startActivityForResult(intent, REQUEST_AUTHENTICATION)
                        } else {
                            next()
                        }
                    } ?: next()
                }
            }

        })
    }

    /**
     * Display the specified Montage, after receiving a videos deep link.
     *
     * @param videoIds IDs of the Videos making up the Montage.
     */
    override fun onVideosDeepLinkReceived(videoIds: ArrayList<Int>) {
        VideoDataController.loadVideos(this, videoIds, listener = object: VidiRestClient.LoadListListener<Video> {

            override fun onComplete(list: List<Video>, nextOffset: Int, totalCount: Int, isCacheResult: Boolean, error: VidiError?) {
                if (error != null || list.isEmpty()) {
                    // Cannot retrieve the Videos to assemble this Montage; ignore the URL param value and move
                    // forward with app's home screen.
                    next()
                } else {
                    // Video owners are loaded before montages are built from the videos. Either
                    // failure drops the link and resumes startup.
                    UserProfileDataController.loadUserProfiles(this@LaunchActivity, list) { _: List<*>, exception: VidiError? ->
                        if (exception != null) {
                            // Cannot retrieve the Video owner; ignore the URL var value and move forward with  app's
                            // home screen.
                            next()
                        } else {
                            // Assemble all Montages and related data.
                            val montages = MontageDataController.processVideosIntoMontages(list)
                            // Copied into an ArrayList so the ids can be put into the launch
                            // intent.
                            val montageIds = ArrayList(montages.map { montage -> montage.uuid })

                            val intent = MontageActivity.newLaunchIntent(this@LaunchActivity, montageIds)
                            if (hasWindowFocus()) {
                                startActivityForResult(intent, REQUEST_MONTAGE_PLAYER)
                            } else {
                                next()
                            }
                        }
                    }
                }
            }

        })
    }

    /**
     * Display the specified Offer detail screen, after receiving an offer deep link.
     *
     * @param offerId identifier of the displayed offer.
     */
    override fun onOfferDeepLinkReceived(offerId: Int) {
        val intent = OfferActivity.newLaunchIntent(this@LaunchActivity, offerId)
        if (hasWindowFocus()) {
            startActivityForResult(intent, REQUEST_OFFER_ACTIVITY)
        } else {
            next()
        }
    }

    /**
     * Store the deep linked destination as the user's selected location.
     *
     * @param destinationName name of the destination.
     * @param searchRadiusInMeters search radius around the destination centre.
     * @param longitude longitude of the destination centre.
     * @param latitude latitude of the destination centre.
     */
    override fun onDestinationDeepLinkReceived(destinationName: String, searchRadiusInMeters: Double, longitude: Double, latitude: Double) {
        val installation = Installation.current(this@LaunchActivity)
        installation.setSelectedLocationName(this@LaunchActivity, destinationName)
        installation.setSelectedSearchRadius(this@LaunchActivity, searchRadiusInMeters)
        // With a location stored, next() skips the permission and location steps and goes to the
        // main screen once categories and currencies are loaded.
        installation.setSelectedLocation(this@LaunchActivity, LatLng(latitude, longitude))

        next()
    }

    /**
     * Called by the deep link controller when a link needs no screen of its own; startup simply
     * continues.
     */
    override fun onComplete() {
        next()
    }

}
