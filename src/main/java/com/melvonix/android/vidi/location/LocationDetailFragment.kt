/*
 * Shows one location's details through data binding. onCreate resolves the location from the id
 * argument via LocationDataController, and onCreateView binds the inflated layout. onViewCreated
 * then fills the binding and wires the videos and offers buttons. The location must be resolved in
 * onCreate before initializeView reads it.
 */
package com.melvonix.android.vidi.location

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.controller.LocationDataController
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.databinding.FragmentLocationDetailBinding
import com.melvonix.android.vidi.offer.OfferActivity

class LocationDetailFragment : BaseFragment() {

    private var dataBinding: FragmentLocationDetailBinding? = null

    lateinit var location: Location

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id is stored as a Serializable, so a missing or non-Int argument gives null and
        // onCreate returns without setting location.
        val id = arguments?.getSerializable(ARG_LOCATION_ID) as? Int ?: return
        LocationDataController.getLocationById(id)?.let { this.location = it } ?: return
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_location_detail, container, false)
        dataBinding = DataBindingUtil.bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeView()
    }

    private fun initializeView() {
        dataBinding?.location = location
        // The carousel shows a location's images; a Location has none, so it stays hidden.
        dataBinding?.carouselViewGroup?.visibility = View.GONE
        // The listener reads location at click time, so it launches videos for the location bound
        // here.
        dataBinding?.showVideosButton?.setOnClickListener(LocationVideoClickListener(this))
        dataBinding?.showLocationOffersButton?.setOnClickListener {
            // Opens the offers screen filtered to this location's id.
            startActivity(OfferActivity.newLaunchIntent(requireContext(), locationId = location.id))
        }
    }

    companion object Key {
        fun newInstance(locationId: Int): LocationDetailFragment {
            val fragment = LocationDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_LOCATION_ID, locationId)
            fragment.arguments = bundle
            return fragment
        }

        const val ARG_LOCATION_ID = "location.id"
    }
}
