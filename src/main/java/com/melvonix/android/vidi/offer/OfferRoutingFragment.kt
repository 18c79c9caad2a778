package com.melvonix.android.vidi.offer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.adyen.checkout.core.model.PaymentResultCode
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.controller.LocationDataController
import com.melvonix.android.vidi.data.controller.OfferDataController
import com.melvonix.android.vidi.data.model.Offer

class OfferRoutingFragment : BaseFragment() {

    private var offerId: Int? = null
    private var videoId: Int? = null
    private var categoryId: Int? = null
    private var locationId: Int? = null
    private var paymentResultCode: PaymentResultCode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { args ->
            offerId = (args.getSerializable(ARG_OFFER_ID) as? Int)?.takeIf { it > 0 }
            videoId = (args.getSerializable(ARG_BELONGS_TO_VIDEO_ID) as? Int)?.takeIf { it > 0 }
            categoryId = (args.getSerializable(ARG_BELONGS_TO_CATEGORY_ID) as? Int)?.takeIf { it > 0 }
            locationId = (args.getSerializable(ARG_BELONGS_TO_LOCATION_ID) as? Int)?.takeIf { it > 0 }
            paymentResultCode = args.getSerializable(ARG_PAYMENT_RESULT_CODE) as? PaymentResultCode
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_base_routing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var fragment: BaseFragment

        // Checks run in priority order: a successful payment result outranks an offer ID, which
        // outranks a location ID. Any other result code, or none, falls through to the ID checks.
        if (paymentResultCode == PaymentResultCode.AUTHORIZED || paymentResultCode == PaymentResultCode.RECEIVED) {
            fragment = OfferPaymentSuccessFragment.newInstance()
        } else if (offerId != null) {
            // An offer not found by the controller is still opened, using an Offer built from the
            // ID alone.
            val offer = OfferDataController.getOfferById(offerId!!) ?: Offer("", offerId!!)
            fragment = OfferDetailFragment.Key.newInstance(offer)
        } else {
            if (locationId != null) {
                val location = LocationDataController.getLocationById(locationId!!)
                // A location with exactly one offer goes straight to that offer's details
                fragment = if ((location?.offers?.size ?: 0) == 1) {
                    // The size check above guarantees one element here; the return only satisfies
                    // the nullable type.
                    val offer = location?.offers?.firstOrNull() ?: return
                    OfferDetailFragment.Key.newInstance(offer)
                } else {
                    // Reached when the location has zero or several offers, or was not found; the
                    // list is still scoped to that ID.
                    OffersListFragment.newInstance(locationId)
                }
            } else {
                fragment = OffersListFragment.newInstance()
            }
        }

        // When detached from an activity nothing replaces the routing view.
        activity?.let { activity ->
            val fragmentManager = activity.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val container = activity.findViewById<FrameLayout>(R.id.routingContainer)
            // Not added to the back stack, so Back does not return to this empty routing screen.
            transaction
                .replace(container.id, fragment, fragment.javaClass.simpleName)
                .commit()
        }
    }

    companion object {
        const val ARG_OFFER_ID = "Offer.id"
        const val ARG_BELONGS_TO_VIDEO_ID = "Offer.videoId"
        const val ARG_BELONGS_TO_CATEGORY_ID = "Offer.categoryId"
        const val ARG_BELONGS_TO_LOCATION_ID = "Offer.locationId"
        private const val ARG_PAYMENT_RESULT_CODE = "paymentResultCode"

        /* Use this factory method to create a new instance of this fragment using the provided parameters
         *
         * @param offerId The ID for the Offer which this Fragment will load.
         *                  May be null if an Offer ID is not passed.
         * @param videoId The ID for the Video which this Fragment will load.
         *                  May be null if an Video ID is not passed.
         * @param locationId The ID for the Location which this Fragment will load.
         *                  May be null if an Location ID is not passed.
         * @return A new instance of fragment OfferRoutingFragment.
         */
        fun newInstance(
            offerId: Int? = null, videoId: Int? = null, categoryId: Int? = null,
            locationId: Int? = null,  paymentResultCode: PaymentResultCode? = null
        ): OfferRoutingFragment =
            OfferRoutingFragment().apply {
                // Only non-null values are stored, so an absent key reads back as null in
                // onCreate.
                arguments = Bundle().apply {
                    if (offerId != null) { putSerializable(ARG_OFFER_ID, offerId) }
                    if (videoId != null) { putSerializable(ARG_BELONGS_TO_VIDEO_ID, videoId) }
                    if (categoryId != null) { putSerializable(ARG_BELONGS_TO_CATEGORY_ID, categoryId) }
                    if (locationId != null) { putSerializable(ARG_BELONGS_TO_LOCATION_ID, locationId) }
                    if (paymentResultCode != null) { putSerializable(ARG_PAYMENT_RESULT_CODE, paymentResultCode) }
                }
            }
    }
}
