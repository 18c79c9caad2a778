package com.melvonix.android.vidi.offer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.getFirebaseAnalytics
import com.melvonix.android.framework.widget.BaseRecyclerView
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.controller.LocationDataController
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.data.model.Offer
import com.melvonix.android.vidi.logBookNowTapEvent

/**
 * A Fragment representing the within-Location Offers list portion of the App for the user.
 */
class OffersListFragment : BaseFragment(), OffersListListener {

    private var offersAdapter: OffersRecyclerViewAdapter? = null
    private var location: Location? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This key has the same string as the routing fragment's, so either fragment's arguments
        // resolve here. A null or missing ID leaves location null.
        val locationId = arguments?.getSerializable(ARG_BELONGS_TO_LOCATION_ID) as? Int
        locationId?.let {
            this.location = LocationDataController.getLocationById(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_offers_list_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupLayouts()
        setupListeners()
    }

    private fun setupLayouts() {
        // Offers are shown sorted by title; with no location the list is empty.
        val offers = location?.offers?.sortedBy { it.title } ?: run { ArrayList<Offer>() }
        val offersRecyclerView =
            view!!.findViewById<BaseRecyclerView>(R.id.offersRecyclerView)

        // Instantiate an Adapter instance
        offersAdapter = OffersRecyclerViewAdapter(this)

        offersRecyclerView.adapter = offersAdapter
        offersAdapter!!.updateDataSet(offers)
    }

    private fun setupListeners() {
        val closeButton = view!!.findViewById<ImageButton>(R.id.swipeDownButton)
        closeButton.setOnClickListener {
            // Closing finishes the whole activity rather than popping just this fragment.
            activity?.finish()
        }
    }

    /**
     * Display selected Offer in detail view.
     *
     * @param offer The Offer model instance of the Offer represented in the views
     *              and items which were tapped, by the User.
     */
    override fun onOfferClick(offer: Offer) {
        val offerDetailFragment = OfferDetailFragment.Key.newInstance(offer)
        activity?.let { activity ->
            val analytics = activity.getFirebaseAnalytics()
            // Analytics may be unavailable; the tap event is then skipped.
            analytics?.logBookNowTapEvent(offer.id)
            val transaction = activity.supportFragmentManager.beginTransaction()
            val container = activity.findViewById<FrameLayout>(R.id.routingContainer)
            // Added to the back stack, so Back returns to this list instead of leaving the screen.
            transaction
                .replace(container.id, offerDetailFragment, offerDetailFragment.javaClass.simpleName)
                .addToBackStack(offerDetailFragment.javaClass.simpleName)
                .commit()
        }
    }

    companion object {
        const val ARG_BELONGS_TO_LOCATION_ID = "Offer.locationId"

        /**
         * Use this factory method to create a new instance of this Fragment using the provided
         * parameters.
         *
         * @param locationId The ID of the location whose Offers are listed. May be null.
         * @return A new instance of Fragment OffersListFragment.
         */
        fun newInstance(locationId: Int? = null) : OffersListFragment {
            val fragment = OffersListFragment()
            val args = Bundle()
            // Unlike the routing factory, a null ID is stored too; onCreate's cast turns it back
            // into null.
            args.putSerializable(ARG_BELONGS_TO_LOCATION_ID, locationId)
            fragment.arguments = args
            return fragment
        }
    }
}
