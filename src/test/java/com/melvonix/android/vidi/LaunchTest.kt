/*
 * Drives LaunchActivity from a launcher intent and checks which place startup stores as the
 * selected location before it hands off to LocationNavigationActivity. Each test builds the
 * activity and answers its location permission request through the Robolectric shadow. Tests vary
 * the device fix, the network country, the provider state or whether BackendServer is up, then
 * wait until the main screen is started and the launch screen is finishing. setUp resets the
 * server and three data controllers, and tearDown drops the Branch state, so no cached data or
 * session carries from one test to the next.
 */
package com.melvonix.android.vidi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.google.android.gms.maps.model.LatLng
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.data.awaitUi
import com.melvonix.android.vidi.data.controller.CategoryVidiDataController
import com.melvonix.android.vidi.data.controller.CurrencyDataController
import com.melvonix.android.vidi.data.controller.DestinationDataController
import com.melvonix.android.vidi.data.dropBranch
import com.melvonix.android.vidi.data.freshBranch
import com.melvonix.android.vidi.data.extension.getSelectedLocation
import com.melvonix.android.vidi.data.extension.getSelectedSearchRadius
import com.melvonix.android.vidi.data.extension.setSelectedLocation
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** From the launcher to the main screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * A getter rather than a stored value, so each use asks RuntimeEnvironment for the Application
     * of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The server is reset before any activity is built, so every test starts from the same
        // backend data.
        BackendServer.start().reset()
        // Paired with dropBranch in tearDown: each test gets its own Branch state.
        freshBranch(app)
        // The controllers are singletons, so without these resets data loaded by an earlier test
        // would answer this one.
        CategoryVidiDataController.resetController()
        CurrencyDataController.resetController()
        DestinationDataController.resetController()
    }

    @After
    fun tearDown() = dropBranch()

    @Test
    fun allowedLocationPicksTheNearestPlace() {
        val launch = launch()
        // The permission is answered before the fix is simulated, because answerLocationPermission
        // first waits for the activity's own request.
        answerLocationPermission(launch, PackageManager.PERMISSION_GRANTED)
        // No fix is known yet, so the app waits for one: the phone reports it is by the Twin Towers.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 3.1581; longitude = 101.7119; time = 1L })
        awaitUi { startedMainScreen(launch) }

        // The expected point is close to the simulated fix but not equal to it: the place's point
        // is stored, not the raw fix.
        assertEquals(LatLng(3.1579, 101.7116), Installation.current(app).getSelectedLocation(app))
        // Half the diagonal of the place's viewport.
        assertEquals(424.0, Installation.current(app).getSelectedSearchRadius(app), 10.0)
    }

    @Test
    fun deniedLocationUsesTheNetworkCountrysDestination() {
        val launch = launch()
        // Set before the denial, so the country is already in place when startup falls back to a
        // destination.
        shadowOf(launch.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("sg")
        answerLocationPermission(launch, PackageManager.PERMISSION_DENIED)
        awaitUi { startedMainScreen(launch) }

        assertEquals(LatLng(1.2903, 103.8519), Installation.current(app).getSelectedLocation(app))
    }

    @Test
    fun deniedLocationWithoutANetworkCountryFallsBackToKualaLumpur() {
        val launch = launch()
        // No network country is set here, unlike the test above, so the fallback takes the Kuala
        // Lumpur point.
        answerLocationPermission(launch, PackageManager.PERMISSION_DENIED)
        awaitUi { startedMainScreen(launch) }

        assertEquals(LatLng(3.139, 101.6869), Installation.current(app).getSelectedLocation(app))
    }

    @Test
    fun allowedLocationFarFromAnyPlaceFallsBackToKualaLumpur() {
        val launch = launch()
        answerLocationPermission(launch, PackageManager.PERMISSION_GRANTED)
        // Mid-ocean: place detection finds no place within reach.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 0.0; longitude = -30.0; time = 1L })
        awaitUi { startedMainScreen(launch) }

        assertEquals(LatLng(3.139, 101.6869), Installation.current(app).getSelectedLocation(app))
    }

    @Test
    fun decliningTheLocationSettingsDialogFallsBackToKualaLumpur() {
        val locations = app.getSystemService(LocationManager::class.java)
        // Every provider is switched off before launch, so startup finds location disabled even
        // though the permission is granted.
        locations.allProviders.forEach { shadowOf(locations).setProviderEnabled(it, false) }
        val launch = launch()
        answerLocationPermission(launch, PackageManager.PERMISSION_GRANTED)
        // Location is switched off: the system's settings dialog opens, and the user declines it.
        awaitUi { shadowOf(launch).lastIntentSenderRequest != null }
        // The cancel is delivered with the request code the activity used for its IntentSender
        // request, so the activity matches it as the answer to its own dialog.
        shadowOf(launch).callOnActivityResult(shadowOf(launch).lastIntentSenderRequest.requestCode, Activity.RESULT_CANCELED, null)
        awaitUi { startedMainScreen(launch) }

        assertEquals(LatLng(3.139, 101.6869), Installation.current(app).getSelectedLocation(app))
    }

    @Test
    fun deniedLocationWithTheBackendDownShowsTheErrorPanelAndRetryGoesOn() {
        val launch = launch()
        shadowOf(launch.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("sg")
        // The server is stopped only after the permission request appears, so the reference data
        // that startup loads first still succeeds, and only the work after the denial meets the
        // backend down.
        awaitUi { shadowOf(launch).lastRequestedPermission != null }
        BackendServer.start().stop()
        answerLocationPermission(launch, PackageManager.PERMISSION_DENIED)
        val panel = launch.findViewById<View>(R.id.errorViewGroup)
        awaitUi { panel.visibility == View.VISIBLE }

        // The server is restarted before Retry. Retry asks for the permission again, so the
        // request is answered a second time.
        BackendServer.start()
        launch.findViewById<View>(R.id.retryButton).performClick()
        answerLocationPermission(launch, PackageManager.PERMISSION_DENIED)
        awaitUi { startedMainScreen(launch) }
        assertEquals(LatLng(1.2903, 103.8519), Installation.current(app).getSelectedLocation(app))
    }

    @Test
    fun backendDownShowsTheErrorPanelAndRetryGoesOnOnceItIsUp() {
        // With a location already stored, this test answers no permission request, and the error
        // panel comes from the backend being down alone.
        Installation.current(app).setSelectedLocation(app, LatLng(3.139, 101.6869))
        BackendServer.start().stop()
        val launch = launch()
        val panel = launch.findViewById<View>(R.id.errorViewGroup)
        awaitUi { panel.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.launch_title_no_internet_connection),
            launch.findViewById<TextView>(R.id.errorTextView).text.toString())

        BackendServer.start()
        launch.findViewById<View>(R.id.retryButton).performClick()
        // Checked right after the click with no wait, so the panel must be hidden synchronously by
        // Retry.
        assertEquals(View.GONE, panel.visibility)
        awaitUi { startedMainScreen(launch) }
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible in one
     * call.
     */
    private fun launch(): LaunchActivity = Robolectric.buildActivity(LaunchActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    /** Answers the permission dialog that startup opens once the reference data is loaded. */
    private fun answerLocationPermission(launch: LaunchActivity, answer: Int) {
        // lastRequestedPermission stays null until the activity asks, so this also waits out the
        // loading that comes before the request.
        awaitUi { shadowOf(launch).lastRequestedPermission != null }
        val request = shadowOf(launch).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        // Only a granted answer is recorded in the shadow application, so later permission checks
        // agree with the result that is delivered. A denial leaves the permission ungranted.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*request.requestedPermissions)
        // The request's own code is echoed back, and the chosen answer fills one result slot for
        // each requested permission.
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { answer })
    }

    /**
     * peek does not consume the started intent, so this can be polled repeatedly. Both conditions
     * must hold: main screen started and the launch screen finishing.
     */
    private fun startedMainScreen(launch: LaunchActivity) =
        shadowOf(launch).peekNextStartedActivity()?.component?.className == LocationNavigationActivity::class.java.name
            && launch.isFinishing
}
