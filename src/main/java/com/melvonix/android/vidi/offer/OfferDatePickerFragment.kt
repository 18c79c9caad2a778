/*
 * Shows a month calendar for one offer, lets the user pick one of the offer's available dates,
 * lists the offer's adult age bands for that date, and turns a tapped age band into a new order
 * item on the server. newInstance stores only the order and offer ids, and onCreate looks both up
 * again through the data controllers. onViewCreated then builds the adapter, wires the listeners
 * and decorates the calendar, in that order. Changing the month clears the list and the selection,
 * while picking a date fills the list again. When an order item is created, this screen is
 * replaced by the trip details screen, which is pushed onto the back stack.
 */
package com.melvonix.android.vidi.offer

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.widget.BaseRecyclerView
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.ageband.AgeBandsListListener
import com.melvonix.android.vidi.ageband.AgeBandsRecyclerViewAdapter
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.AgeBandDataController
import com.melvonix.android.vidi.data.controller.OfferDataController
import com.melvonix.android.vidi.data.controller.OrderDataController
import com.melvonix.android.vidi.data.controller.OrderItemDataController
import com.melvonix.android.vidi.data.extension.adultAgeBands
import com.melvonix.android.vidi.data.extension.availableDates
import com.melvonix.android.vidi.data.model.AgeBand
import com.melvonix.android.vidi.data.model.Offer
import com.melvonix.android.vidi.data.model.Order
import com.melvonix.android.vidi.data.model.OrderItem
import com.melvonix.android.vidi.getFormattedMonthYear
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import java.util.Date

/**
 * Registers itself as the age band list's listener, so taps on rows come back to onAgeBandClick.
 */
class OfferDatePickerFragment: BaseFragment(), AgeBandsListListener {

    companion object {
        private const val ARG_OFFER_DATE_PICKER_ORDER_ID = "OfferDatePickerFragment.orderId"
        private const val ARG_OFFER_DATE_PICKER_OFFER_ID = "OfferDatePickerFragment.offerId"

        /**
         * Only ids go into the bundle, so the Order and Offer must still be known to their data
         * controllers when onCreate runs.
         */
        fun newInstance(order: Order, offer: Offer): OfferDatePickerFragment {
            val fragment = OfferDatePickerFragment()
            val arguments = Bundle()
            arguments.putInt(ARG_OFFER_DATE_PICKER_ORDER_ID, order.id)
            arguments.putInt(ARG_OFFER_DATE_PICKER_OFFER_ID, offer.id)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Assigned in onCreate only when the controller finds the id; order is read only in
     * onAgeBandClick and offer only in updateAgeBandAdapter.
     */
    private lateinit var order: Order
    private lateinit var offer: Offer
    /**
     * Stays empty if the offer is not found, and then both decorators treat every day as
     * unavailable.
     */
    private var availableDates: List<Date> = listOf()
    private lateinit var ageBandsRecyclerViewAdapter: AgeBandsRecyclerViewAdapter
    private lateinit var daysDecorator: DayViewDecorator
    private lateinit var disabledDaysDecorator: DayViewDecorator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val orderId = it.getInt(ARG_OFFER_DATE_PICKER_ORDER_ID)
            OrderDataController.getOrderById(orderId)?.let { order ->
                this.order = order
            }
        }
        arguments?.let {
            val offerId = it.getInt(ARG_OFFER_DATE_PICKER_OFFER_ID)
            OfferDataController.getOfferById(offerId)?.let { offer ->
                this.offer = offer
                // Copied once here; both decorators scan this list for every day they check.
                this.availableDates = offer.availableDates
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_offer_date_picker, container, false)
    }

    /**
     * The order matters, because setupLayouts creates the adapter that both the month listener and
     * the delayed callback in updateCalendarView use.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLayouts()
        setupListeners()
        updateCalendarView()
    }

    private fun setupLayouts() {
        ageBandsRecyclerViewAdapter = AgeBandsRecyclerViewAdapter(this, false)
        // The built-in top bar is hidden; currentMonthTextView shows the month instead and is kept
        // current by the month listener.
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView)?.setTopbarVisible(false)
        requireView().findViewById<BaseRecyclerView?>(R.id.adultAgeBandsRecyclerView)?.setEmptyStateView(requireView().findViewById(R.id.emptyStateViewGroup))
        requireView().findViewById<BaseRecyclerView?>(R.id.adultAgeBandsRecyclerView)?.setAdapter(ageBandsRecyclerViewAdapter)
        requireView().findViewById<TextView>(R.id.currentMonthTextView)?.text =
            requireView().findViewById<MaterialCalendarView>(R.id.calendarView)?.currentDate?.getFormattedMonthYear()
    }

    private fun setupListeners() {
        requireView().findViewById<ImageButton>(R.id.closeButton)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        // On a month change the label is updated, the list is emptied, the selection is cleared
        // and the decorators are rebuilt.
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView)?.setOnMonthChangedListener(object: OnMonthChangedListener{
            override fun onMonthChanged(widget: MaterialCalendarView?, date: CalendarDay?) {
                requireView().findViewById<TextView>(R.id.currentMonthTextView)?.text = date?.getFormattedMonthYear()
                // The list is emptied first, so it does not keep showing bands for a date whose
                // selection is about to be cleared.
                ageBandsRecyclerViewAdapter.updateDataSet(mutableListOf())
                widget?.clearSelection()
                updateCalendarView()
            }
        })
        // This fires for both selecting and deselecting. On deselection selectedDate is null, so
        // updateAgeBandAdapter does nothing and the previous list stays.
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView)?.setOnDateChangedListener(object: OnDateSelectedListener{
            override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
                updateAgeBandAdapter()
            }
        })
    }

    /**
     * Needs the activity to resolve the disabled-day colour, and does nothing while the fragment
     * is detached.
     */
    private fun updateCalendarView() {
        activity?.let { activity ->
            daysDecorator = object: DayViewDecorator {
                override fun shouldDecorate(day: CalendarDay): Boolean {
                    // Matches only on equal milliseconds: an available date stored at the start of
                    // a day matches that calendar day, but one stored at 10:00 matches no day.
                    return availableDates.any { date -> date.time == day.date.time }
                }

                override fun decorate(view: DayViewFacade) {
                    view.addSpan(StyleSpan(Typeface.NORMAL))
                    view.setDaysDisabled(false)
                }
            }

            disabledDaysDecorator = object: DayViewDecorator {
                override fun shouldDecorate(day: CalendarDay): Boolean {
                    // This is the exact complement of daysDecorator, so every day is either
                    // enabled or greyed out and disabled.
                    return !availableDates.any { date -> date.time == day.date.time }
                }

                override fun decorate(view: DayViewFacade) {
                    view.addSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorBlack3)))
                    view.setDaysDisabled(true)
                }

            }

            // Existing decorators are removed first, so they do not pile up on each month change.
            requireView().findViewById<MaterialCalendarView>(R.id.calendarView)?.removeDecorators()
            requireView().findViewById<MaterialCalendarView>(R.id.calendarView)?.addDecorators(arrayListOf(daysDecorator, disabledDaysDecorator))
            // Reload the age bands for the selected date after a short delay
            Handler().postDelayed(object: Runnable {
                override fun run() {
                    if (this@OfferDatePickerFragment.isVisible) {
                        updateAgeBandAdapter()
                    }
                }

            }, 500)
        }
    }

    /**
     * These four callbacks only pass through to the listener's default behaviour.
     */
    override fun onAgeBandSelected(ageBand: AgeBand) {
        super.onAgeBandSelected(ageBand)
    }

    override fun onAgeBandMoved(ageBand: AgeBand, fromPosition: Int, toPosition: Int) {
        super.onAgeBandMoved(ageBand, fromPosition, toPosition)
    }

    override fun onAgeBandSwiped(ageBand: AgeBand) {
        super.onAgeBandSwiped(ageBand)
    }

    override fun onAgeBandQuantityUpdate(ageBand: AgeBand, newQuantity: Int) {
        super.onAgeBandQuantityUpdate(ageBand, newQuantity)
    }

    /**
     * A tap on a band with a variant shows the spinner, builds an order item for the selected day
     * and sends it to the server. A band without a variant shows an error instead.
     */
    override fun onAgeBandClick(ageBand: AgeBand) {
        context?.let { context ->
            ageBand.variant?.let { variant ->
                requireView().findViewById<ProgressBar>(R.id.loadingProgressView)?.visibility = View.VISIBLE

                val orderItem = OrderItem(order, variant, ageBand.groupId)
                // This is null if no day is selected.
                orderItem.selectedDate = requireView().findViewById<MaterialCalendarView>(R.id.calendarView)?.selectedDate?.date

                AgeBandDataController.getAgeBands(ageBand.groupId, ageBand.variant).forEach {
                    // Each price group starts at its minimum count, or at 0 when that is null; for
                    // example, an adult min 1 and a child min null give {adult: 1, child: 0}.
                    orderItem.priceGroups[it.id] = it.minCount ?: 0
                }

                // The controller is reset before each create call.
                OrderItemDataController.resetController()
                OrderItemDataController.createOrderItem(context, orderItem, object: VidiRestClient.CreateRequestListener<OrderItem> {
                    override fun onComplete(result: OrderItem?, error: VidiError?) {
                        // The reply can arrive after the user has left this screen; returning
                        // early avoids calling requireView on a destroyed view.
                        if (!this@OfferDatePickerFragment.isVisible) {
                            return
                        }

                        requireView().findViewById<ProgressBar>(R.id.loadingProgressView)?.visibility = View.GONE
                        result?.let { orderItem ->
                            launchTripDetailsFragment(orderItem)
                        } ?: run {
                            // A generic message is used when neither a result nor an error comes
                            // back.
                            this@OfferDatePickerFragment.showErrorDialog(error ?: Exception(getString(R.string.fragment_offer_date_picker_error_order_item_create)))
                        }
                    }

                })

            } ?: run {
                this.showErrorDialog(Exception(getString(R.string.fragment_offer_date_picker_error_age_band_null_variant)))
            }
        }
    }

    private fun updateAgeBandAdapter() {
        // Nothing happens until a day is selected.
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView)?.selectedDate?.let { calendarDay ->
            val ageBands = mutableListOf<AgeBand>()
            // Collects the adult age bands from every variant of the offer into one list.
            offer.variants.forEach { variant ->
                ageBands.addAll(variant.ageBands.adultAgeBands)
            }
            // Sorted by name and then by minCount; when names are equal, a null minCount sorts
            // first.
            val sortedAgeBands = ageBands.sortedWith(compareBy({it.name}, {it.minCount}))
            // The selected day is passed to the adapter together with the bands.
            ageBandsRecyclerViewAdapter.updateDataSet(sortedAgeBands, calendarDay)
            // Scrolls back to the top so the new list starts at its first row.
            requireView().findViewById<BaseRecyclerView?>(R.id.adultAgeBandsRecyclerView)?.smoothScrollToPosition(0)
        }
    }

    private fun launchTripDetailsFragment(orderItem: OrderItem) {
        activity?.let {
            val offerTripDetailsFragment = OfferTripDetailsFragment.newInstance(orderItem)
            val fragmentManager = it.supportFragmentManager

            // replace plus addToBackStack means pressing back (or the close button there) returns
            // to this date picker.
            fragmentManager.beginTransaction()
                .replace(co.vidi.android.R.id.contentContainer, offerTripDetailsFragment, offerTripDetailsFragment.javaClass.simpleName)
                .addToBackStack(offerTripDetailsFragment.javaClass.simpleName)
                .commit()
        }
    }
    
}
