/*
 * Picks which location screen to show and places it inside its own routing container. newInstance
 * packs the optional values into arguments, onCreate unpacks them into fields, and onViewCreated
 * chooses a content fragment from those fields and the host activity's intent action. Ids travel
 * as Serializable values, so an absent id reads back as null without a containsKey check. The zoom
 * level travels as a float, so it needs that check.
 */
package com.melvonix.android.vidi.location

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R
import com.google.android.gms.maps.model.LatLng

class LocationRoutingFragment : BaseFragment() {

    // Any of these below could be null depending on how the Activity is launched
    private var latLng: LatLng? = null
    private var locationId: Int? = null
    private var offerId: Int? = null
    private var zoomLevel: Float? = null
    private var isSearchMode: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        latLng = arguments?.getParcelable(ARG_LAT_LNG)
        locationId = arguments?.getSerializable(ARG_LOCATION_ID) as? Int
        offerId = arguments?.getSerializable(ARG_BELONGS_TO_OFFER_ID) as? Int
        // getFloat yields 0f for a missing key, so a missing zoom is kept as null.
        zoomLevel = if (arguments?.containsKey(ARG_ZOOM_LEVEL) == true) arguments?.getFloat(ARG_ZOOM_LEVEL) else null
        // arguments is null only for a fragment built without newInstance; then search mode is
        // false, as it is for a missing key.
        isSearchMode = arguments?.getBoolean(ARG_IS_SEARCH_MODE) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_routing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val intentAction = this.activity?.intent?.action
        // Cases are checked in order and the first match wins. ACTION_PICK shows the picker
        // whatever the ids are. Otherwise a location id shows that location's details, an offer id
        // shows that offer's locations, and with neither the full list is shown. For example,
        // locationId = 5 with offerId = 9 under ACTION_VIEW shows details for 5 and ignores 9.
        val contentFragment: BaseFragment? = if (intentAction == Intent.ACTION_PICK) {
            LocationPickerFragment.newInstance(latLng, zoomLevel, isSearchMode)
        } else if (locationId != null) {
            LocationDetailFragment.newInstance(locationId!!)
        } else if (offerId != null) {
            LocationsListFragment.newInstance(offerId!!)
        } else {
            LocationsListFragment()
        }

        // Show the chosen content fragment
        if (contentFragment != null) {
            // The transaction runs on the activity's fragment manager, but the container is looked
            // up in this fragment's own view, so this step needs that view to exist.
            val transaction = activity!!.supportFragmentManager.beginTransaction()
            val containerViewID = requireView().findViewById<FrameLayout>(R.id.routingContainer).id
            transaction.replace(containerViewID, contentFragment, contentFragment.javaClass.simpleName).commit()
        }
    }

    companion object {
        const val ARG_LAT_LNG = "Location.latlng"
        const val ARG_LOCATION_ID = "Location.id"
        const val ARG_BELONGS_TO_OFFER_ID = "Location.offerId"
        const val ARG_ZOOM_LEVEL = "zoomLevel"
        const val ARG_IS_SEARCH_MODE ="isSearchMode"

        fun newInstance(
                latLng: LatLng? = null,
                locationId: Int? = null,
                offerId: Int? = null,
                zoomLevel: Float? = null,
                isSearchMode: Boolean = false
        ): LocationRoutingFragment {
            val fragment = LocationRoutingFragment()
            val bundle = Bundle()
            if (latLng != null) { bundle.putParcelable(ARG_LAT_LNG, latLng) }
            if (locationId != null) { bundle.putSerializable(ARG_LOCATION_ID, locationId) }
            if (offerId != null) { bundle.putSerializable(ARG_BELONGS_TO_OFFER_ID, offerId) }
            if (zoomLevel != null) { bundle.putFloat(ARG_ZOOM_LEVEL, zoomLevel) }
            bundle.putBoolean(ARG_IS_SEARCH_MODE, isSearchMode)
            fragment.arguments = bundle
            return fragment
        }
    }
}
