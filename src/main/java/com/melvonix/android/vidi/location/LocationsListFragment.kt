/*
 * Shows locations, optionally limited to one offer, in a list filled from local data and refreshed
 * from the server. onCreate resolves the offer from the fragment arguments. onViewCreated wires
 * the adapter, the empty-state view and swipe-to-refresh, starts a server load, and reads the
 * local data at once. When a load finishes without error while the fragment is visible, the list
 * is re-read from LocationDataController, and a tapped row opens LocationActivity for that
 * location id.
 */
package com.melvonix.android.vidi.location

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.LocationDataController
import com.melvonix.android.vidi.data.controller.OfferDataController
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.data.model.Offer
import kotlinx.android.synthetic.main.fragment_locations_list_recyclerview.*

class LocationsListFragment : BaseFragment(), LocationsListListener {

    lateinit var locationsAdapter: LocationsRecyclerViewAdapter
    // Stays null when the arguments hold no offer id; the same value goes to both the local query
    // and the server load.
    private var offer: Offer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // newInstance stores the id as a Serializable that may be null; the safe cast yields null
        // for a missing or non-Int value, so no lookup happens.
        val offerId = arguments?.getSerializable(ARG_BELONGS_TO_OFFER_ID) as? Int
        offerId?.let {
            offer = OfferDataController.getOfferById(offerId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_locations_list_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        locationsAdapter = LocationsRecyclerViewAdapter(this)
        locationsRecyclerView.adapter = locationsAdapter
        locationsRecyclerView.setEmptyStateView(emptyStateViewGroup)

        // The adapter was just created with an empty list, so this is true on every view creation
        // and a server load starts each time.
        if (locationsAdapter.itemCount == 0) {
            refreshFromServer()
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Hides the pull spinner at once; the load reports back only through its listener.
                swipeRefreshLayout.isRefreshing = false
                refreshFromServer()
            }
        })

        // Fills the list from what LocationDataController already holds, before the server
        // answers.
        updateDataSet()
    }

    override fun onLocationClick(location: Location) {
        // context!! throws if the fragment is not attached.
        startActivity(LocationActivity.newLaunchIntent(context!!, locationId = location.id))
    }

    private fun updateDataSet() {
        val locations = LocationDataController.getLocations(offer)
        locationsAdapter.updateDataSet(locations)
    }

    private fun refreshFromServer() {
        LocationDataController.loadLocations(context!!, offer = offer,
                listener = object: VidiRestClient.LoadListListener<Location> {
                    override fun onComplete(list: List<Location>, nextOffset: Int, totalCount: Int, fromCache: Boolean, error: VidiError?) {
                        // The reply can arrive after the fragment has left the screen; isVisible
                        // keeps it from touching the views then.
                        if (isVisible) {
                            // An error shows a dialog and returns early, so the list keeps its
                            // current rows; fromCache and the paging values are not used.
                            error?.let {
                                showErrorDialog(error)
                                return@onComplete
                            }
                            updateDataSet()
                        }
                    }
                })
    }

    companion object {

        const val REQUEST_LOCATION_DETAIL = 1
        const val ARG_BELONGS_TO_OFFER_ID = "Location.offerId"

        /**
         * A null offerId still writes the key, which onCreate reads back as null, leaving offer
         * unset.
         */
        fun newInstance(offerId: Int? = null): LocationsListFragment {
            val fragment = LocationsListFragment()

            val args = Bundle()
            args.putSerializable(ARG_BELONGS_TO_OFFER_ID, offerId)
            fragment.arguments = args

            return fragment
        }
    }
}
