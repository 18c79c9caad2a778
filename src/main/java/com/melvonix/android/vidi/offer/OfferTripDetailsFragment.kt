/*
 * Shows booking options for one order item and sends the chosen traveller counts to the server
 * before moving on to checkout. onCreate loads the item by id from OrderItemDataController, and
 * onViewCreated fills the toolbar, the sorted age band list, the summary fields and the debug
 * fields. Quantity changes come back from the adapter through onAgeBandQuantityUpdate, which
 * updates the item and refreshes the total. Pressing next clears the booking answers and pick-up
 * location, saves the item, then rebuilds travellers from the server's result and opens the
 * checkout screen. The orderItem field is shared by all these steps and is replaced by that
 * result.
 */
package com.melvonix.android.vidi.offer

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.extensions.stringWithFormat
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.framework.widget.BaseRecyclerView
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.ageband.AgeBandsListListener
import com.melvonix.android.vidi.ageband.AgeBandsRecyclerViewAdapter
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.OrderItemDataController
import com.melvonix.android.vidi.data.extension.getShowDebugInfo
import com.melvonix.android.vidi.data.extension.firstAdultAgeBand
import com.melvonix.android.vidi.data.extension.getTitleWithRangePax
import com.melvonix.android.vidi.data.model.AgeBand
import com.melvonix.android.vidi.data.model.OrderItem
import com.melvonix.android.vidi.data.model.Traveller
import com.melvonix.android.vidi.data.model.updatePax

/**
 * Implements AgeBandsListListener so the adapter, built with this fragment, can report quantity
 * changes back to it.
 */
class OfferTripDetailsFragment : BaseFragment(),
    AgeBandsListListener {

    /**
     * Set in onCreate only when the lookup finds an item; if it does not, the field stays unset
     * and the first read in setupLayouts throws.
     */
    private lateinit var orderItem: OrderItem

    /**
     * Assigned in setupLayouts, and only when the item has age bands.
     */
    private lateinit var ageBandsRecyclerViewAdapter: AgeBandsRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument falls back to id 0.
        OrderItemDataController.getOrderItemById(arguments?.getInt(ARG_OFFER_TRIP_DETAILS_ORDER_ITEM_ID) ?: 0)?.let {
            orderItem = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offer_trip_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as BaseActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        (activity as BaseActivity).supportActionBar?.setDisplayShowTitleEnabled(true)
        (activity as BaseActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

        activity?.setTitle(getString(R.string.fragment_offer_trip_details_title_booking_options))

        requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationIcon(R.drawable.ic_back_grey)
        requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // setupLayouts may return early, but setupListeners still runs, so the next button is
        // wired either way.
        setupLayouts()
        setupListeners()
    }

    private fun setupLayouts() {
        // Sorts by name, then by minCount. For example, (Child, 0), (Adult, 2), (Adult, 1) becomes
        // (Adult, 1), (Adult, 2), (Child, 0). A null context or null ageBands returns from
        // setupLayouts, and none of the views below are filled.
        val sortedAgeBands = context?.let {
            orderItem.ageBands?.sortedWith(compareBy(AgeBand::name, AgeBand::minCount)) ?: return
        } ?: return

        ageBandsRecyclerViewAdapter = AgeBandsRecyclerViewAdapter(this, true)
        // Passing the item's current priceGroups lets the adapter show quantities that are already
        // chosen.
        ageBandsRecyclerViewAdapter.updateDataSet(sortedAgeBands, priceGroups = orderItem.priceGroups)
        requireView().findViewById<BaseRecyclerView>(R.id.ageBandsRecyclerView)?.apply {
            adapter = ageBandsRecyclerViewAdapter
            setEmptyStateView(requireView().findViewById<RelativeLayout>(R.id.emptyStateViewGroup))
        }

        requireView().findViewById<TextView>(R.id.titleTextView)?.text = orderItem.variant?.offer?.title
        requireView().findViewById<TextView>(R.id.totalAmountTextView)?.text = orderItem.price?.formatted
        // The variant title comes from the first adult band in the sorted list, not from the
        // variant itself.
        requireView().findViewById<TextView>(R.id.variantTitleTextView)?.text =
            sortedAgeBands.firstAdultAgeBand?.getTitleWithRangePax(requireContext())
        requireView().findViewById<TextView>(R.id.selectedDateTextView)?.text =
            orderItem.selectedDate?.stringWithFormat("dd MMM yyyy").toString()
        requireView().findViewById<TextView>(R.id.selectedAgeBandsTextView)?.visibility = View.GONE

        // Debug details (shown only when debug info is enabled for this installation)
        if (Installation.current(requireContext()).getShowDebugInfo(requireContext())) {
            requireView().findViewById<LinearLayout>(R.id.debugViewGroup)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.debugOfferTextView)?.text =
                "Offer ID: ${orderItem.variant?.offerId}"
            requireView().findViewById<TextView>(R.id.debugOrderTextView)?.text =
                "Order ID: ${orderItem.orderId}"
            requireView().findViewById<TextView>(R.id.debugOrderItemTextView)?.text =
                "Order Item ID: ${orderItem.id}"
        }
    }

    private fun setupListeners() {
        // Tapping the summary goes back, just like the toolbar arrow.
        requireView().findViewById<View>(R.id.summaryViewGroup)?.setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<Button>(R.id.nextButton)?.setOnClickListener {
            updateOrderItem()
        }
    }

    private fun updateOrderItem() {
        context?.let {
            // Disabling and blanking the button while the progress bar shows stops repeated
            // submissions during the request.
            requireView().findViewById<Button>(R.id.nextButton)?.apply {
                isEnabled = false
                text = ""
            }

            requireView().findViewById<ProgressBar>(R.id.updateOrderItemProgressView)?.visibility = View.VISIBLE

            // Note: Clear captured list and set empty pick up location data
            orderItem.bookingQuestionAnswers.clear()
            orderItem.pickUpLocation = ""

            // The callback can arrive after the user has left this screen.
            OrderItemDataController.updateOrderItem(it,
                orderItem, object : VidiRestClient.CreateRequestListener<OrderItem> {
                    override fun onComplete(result: OrderItem?, error: VidiError?) {
                        // Returns early when the fragment is not visible, so the requireView calls
                        // below are not reached after the view has been torn down.
                        if (!isVisible) return

                        requireView().findViewById<Button>(R.id.nextButton)?.text =
                            getString(R.string.title_next)
                        requireView().findViewById<ProgressBar>(R.id.updateOrderItemProgressView)?.visibility = View.GONE

                        if (result != null) {
                            requireView().findViewById<Button>(R.id.nextButton)?.apply {
                                // The button stays disabled on success because the screen is about
                                // to be replaced by checkout.
                                isEnabled = false
                            }

                            // The server's item replaces the local one, so travellers are built
                            // from its age bands and price groups.
                            orderItem = result
                            updateOrderItemTravellers()
                            launchOfferCheckoutFragment()

                        } else {
                            requireView().findViewById<Button>(R.id.nextButton)?.apply {
                                // Re-enabled on failure so the user can retry; the dialog shows
                                // the server error, or a generic update message if there is none.
                                isEnabled = true
                            }

                            showErrorDialog(error ?:
                            Exception(getString(R.string.fragment_offer_trip_details_error_order_item_update))
                            )
                        }
                    }
                })
        }
    }

    private fun updateOrderItemTravellers() {
        // Clearing first keeps repeated runs from adding duplicate travellers.
        orderItem.travellers.clear()

        // Rebuild the traveller list from the selected quantity of each age band
        orderItem.ageBands?.sortedBy { it.name }?.forEach { ageBand ->
            val paxValue =
                orderItem.priceGroups[ageBand.id]
            // A band with no priceGroups entry adds no travellers, and a quantity of zero runs the
            // loop zero times.
            paxValue?.let { quantity ->
                for (index in 0 until quantity) {
                    Traveller().apply {
                        this.ageBandId = ageBand.id
                        // Numbers the titles only when there is more than one traveller. Quantity
                        // 2 of Adult gives "Adult 1" and "Adult 2"; quantity 1 gives "Adult " with
                        // a trailing space.
                        this.title = "${ageBand.name} ${if (paxValue == 1) "" else index + 1}"
                    }.also {
                        orderItem.travellers.add(it)
                    }
                }
            }
        }

        // We flag lead traveller to be the first one
        orderItem.travellers.firstOrNull()?.apply { this.isLeadTraveller = true }
    }

    private fun launchOfferCheckoutFragment() {
        activity?.let {
            // Replaces the content container and adds the transaction to the back stack, using the
            // class's simple name as both the tag and the stack name, so back returns here.
            OfferCheckoutFragment.newInstance(orderItem).also { fragment ->

                it.supportFragmentManager
                    .beginTransaction()
                    .replace(
                        co.vidi.android.R.id.contentContainer,
                        fragment, fragment.javaClass.simpleName
                    )
                    .addToBackStack(
                        fragment
                            .javaClass.simpleName
                    )
                    .commit()
            }
        }
    }

    override fun onAgeBandQuantityUpdate(ageBand: AgeBand, quantity: Int) {
        // The total text is read again from orderItem.price after updatePax, so the shown amount
        // follows the item's own price.
        orderItem.updatePax(ageBand, quantity)

        requireView().findViewById<TextView>(R.id.totalAmountTextView)?.text = orderItem.price?.formatted
    }

    companion object {

        private const val ARG_OFFER_TRIP_DETAILS_ORDER_ITEM_ID =
            "OfferTripDetailsFragment.orderItemId"

        /**
         * Only the item's id goes into the arguments; onCreate reloads the item from
         * OrderItemDataController, so it must be findable by that id.
         */
        fun newInstance(orderItem: OrderItem): OfferTripDetailsFragment {
            return OfferTripDetailsFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_OFFER_TRIP_DETAILS_ORDER_ITEM_ID, orderItem.id)
                }
            }
        }
    }
}
