/*
 * Hosts the location screens. A launch intent carries an optional position, location id, offer id,
 * zoom level and search flag as extras, and onCreate reads them back into fields. It passes those
 * values to a LocationRoutingFragment placed in the content container. That fragment, not this
 * activity, decides which location screen to show, using these values and the intent's action.
 * newLaunchIntent and onCreate must use the same extra keys, which are private to this class.
 */
package com.melvonix.android.vidi.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.FrameLayout

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.vidi.R
import com.google.android.gms.maps.model.LatLng

class LocationActivity : BaseActivity() {

    // Any of these below could be null depending on how the Activity is launched
    private var latLng: LatLng? = null
    private var locationId: Int? = null
    private var offerId: Int? = null
    private var zoomLevel: Float? = null
    private var isSearchMode: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Extras are null only when the intent carries none; newLaunchIntent always adds the
        // search flag, so intents it builds pass this check. Without extras every field keeps its
        // default, so the routing fragment gets only isSearchMode = false.
        if (intent.extras != null) {
            latLng = intent.extras.getParcelable(EXTRA_LOCATION_LAT_LNG)
            // getInt and getFloat yield 0 for a missing key, so containsKey keeps a missing id or
            // zoom as null and the routing fragment can fall through to the next case.
            locationId = if (intent.extras.containsKey(EXTRA_LOCATION_ID)) intent.extras.getInt(EXTRA_LOCATION_ID) else null
            offerId = if (intent.extras.containsKey(EXTRA_BELONGS_TO_OFFER_ID)) intent.extras.getInt(EXTRA_BELONGS_TO_OFFER_ID) else null
            zoomLevel = if (intent.extras.containsKey(EXTRA_ZOOM_LEVEL)) intent.extras.getFloat(EXTRA_ZOOM_LEVEL) else null
            isSearchMode = intent.extras.getBoolean(EXTRA_IS_SEARCH_MODE)
        }

        setContentView(R.layout.activity_location)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val fragment = LocationRoutingFragment.newInstance(latLng, locationId, offerId, zoomLevel, isSearchMode)
        // On recreation the fragment manager restores the fragment already placed, so a fragment
        // is committed only on first creation; committing again would replace the restored
        // fragment and its state.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            val containerViewID = findViewById<FrameLayout>(R.id.contentContainer).id
            transaction.replace(containerViewID, fragment, fragment.javaClass.simpleName).commit()
        }
    }

    companion object {

        private const val EXTRA_LOCATION_LAT_LNG = "Location.latlng"
        private const val EXTRA_LOCATION_ID = "Location.id"
        private const val EXTRA_BELONGS_TO_OFFER_ID = "Location.offer.id"
        private const val EXTRA_ZOOM_LEVEL = "zoomLevel"
        private const val EXTRA_IS_SEARCH_MODE = "isSearchMode"

        /**
         * Result keys are public, unlike the launch keys, so code outside this class can read and
         * write them.
         */
        const val EXTRA_RESULT_LAT_LNG = "latLngResult"
        const val EXTRA_RESULT_ZOOM_LEVEL = "zoomLevel"
        const val EXTRA_RESULT_LOCATION_NAME = "locationName"
        const val EXTRA_RESULT_SEARCH_RADIUS = "searchRadius"

        fun newLaunchIntent(
                context: Context,
                latLng: LatLng? = null,
                locationId: Int? = null,
                offerId: Int? = null,
                zoomLevel: Float? = null,
                isSearchMode: Boolean = false
        ) : Intent {
            val intent = Intent(context, LocationActivity::class.java)
            // The action is always ACTION_VIEW here; the routing fragment shows the picker only
            // for ACTION_PICK, so that mode needs the action changed on the returned intent.
            intent.action = Intent.ACTION_VIEW
            // Each optional value is added only when non-null, so the containsKey checks in
            // onCreate can tell an absent id or zoom from a real 0.
            if (latLng != null) {
                intent.putExtra(
                    EXTRA_LOCATION_LAT_LNG,
                    latLng
                )
            }
            if (locationId != null) {
                intent.putExtra(
                    EXTRA_LOCATION_ID,
                    locationId
                )
            }
            if (offerId != null) {
                intent.putExtra(
                    EXTRA_BELONGS_TO_OFFER_ID,
                    offerId
                )
            }
            if (zoomLevel != null) {
                intent.putExtra(
                    EXTRA_ZOOM_LEVEL,
                    zoomLevel
                )
            }
            intent.putExtra(
                EXTRA_IS_SEARCH_MODE,
                isSearchMode
            )
            return intent
        }
    }
}
