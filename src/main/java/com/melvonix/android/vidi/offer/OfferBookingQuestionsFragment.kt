/*
 * Lets the user answer booking questions and set a pick-up location for one order item, looked up
 * by the id passed in the arguments. When the view is created, the item's stored answers are
 * copied into a local map, and the adapter reports edits through the listener callbacks. Nothing
 * is written back to the order item until the Submit menu action runs, which then pops the back
 * stack. Leaving through the toolbar back arrow pops the back stack without saving.
 */
package com.melvonix.android.vidi.offer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.Toolbar
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.widget.BaseRecyclerView
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.bookingquestion.BookingQuestionsListListener
import com.melvonix.android.vidi.bookingquestion.BookingQuestionsRecyclerViewAdapter
import com.melvonix.android.vidi.data.controller.OrderItemDataController
import com.melvonix.android.vidi.data.model.BookingQuestion
import com.melvonix.android.vidi.data.model.OrderItem

class OfferBookingQuestionsFragment : BaseFragment(), BookingQuestionsListListener {

    companion object {
        private const val ARG_OFFER_BOOKING_QUESTIONS_ORDER_ITEM_ID = "OfferBookingQuestionsFragment.orderItemId"

        fun newInstance(orderItem: OrderItem): OfferBookingQuestionsFragment {
            return OfferBookingQuestionsFragment().apply {
                arguments = Bundle().apply {
                    // Only the id is stored; onCreate loads the item again from
                    // OrderItemDataController.
                    putInt(ARG_OFFER_BOOKING_QUESTIONS_ORDER_ITEM_ID, orderItem.id)
                }
            }
        }
    }

    private lateinit var orderItem: OrderItem
    private lateinit var bookingQuestionsRecyclerViewAdapter: BookingQuestionsRecyclerViewAdapter
    /**
     * Answers keyed by question id; a blank answer removes its key instead of storing an empty
     * string.
     */
    private val bookingQuestionAnswers = HashMap<Int, String>()
    private var pickupLocation: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A missing argument becomes id 0; if the lookup returns null, the method returns early
        // and orderItem stays unassigned.
        OrderItemDataController.getOrderItemById(arguments?.getInt(ARG_OFFER_BOOKING_QUESTIONS_ORDER_ITEM_ID) ?: 0)
                ?.let { orderItem = it } ?: return
    }

    override fun onCreateView(inflater: LayoutInflater
                              , container: ViewGroup?
                              , savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offer_booking_questions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? BaseActivity)?.let {
            it.setSupportActionBar(requireView().findViewById(R.id.toolbar))
            it.supportActionBar?.setDisplayShowTitleEnabled(true)
            it.supportActionBar?.setDisplayShowHomeEnabled(true)
            it.title = getString(R.string.fragment_offer_checkout_title_additional_information)
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_back_grey)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        // Keep answers that might have already been given
        bookingQuestionAnswers.putAll(orderItem.bookingQuestionAnswers)
        pickupLocation = orderItem.pickUpLocation

        setupLayouts()
    }

    private fun setupLayouts() {
        bookingQuestionsRecyclerViewAdapter = BookingQuestionsRecyclerViewAdapter(this)
        // The adapter is filled from the order item itself, so it shows the stored answers, and it
        // reports changes back through this fragment as its listener.
        bookingQuestionsRecyclerViewAdapter.updateDataSet(orderItem)

        requireView().findViewById<BaseRecyclerView>(R.id.bookingQuestionsRecyclerView).apply {
            adapter = bookingQuestionsRecyclerViewAdapter
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        menu?.apply {
            // Submit is always shown as an action; its click handler returns true to mark the
            // click as consumed.
            add(R.string.button_submit).apply {
                setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setOnMenuItemClickListener {
                    submitBookingQuestions()
                    true
                }
            }
        }
    }

    private fun submitBookingQuestions() {
        // This is the only place the edits reach the order item.
        orderItem.pickUpLocation = pickupLocation
        orderItem.bookingQuestionAnswers = bookingQuestionAnswers
        activity?.apply { supportFragmentManager.popBackStack() }
    }

    override fun onBookingQuestionUpdated(bookingQuestion: BookingQuestion
                                          , answer: String) {
        // For example, an answer of "  " for question 7 deletes key 7, so that question counts as
        // unanswered.
        if (answer.isNotBlank()) {
            bookingQuestionAnswers[bookingQuestion.id] = answer
        } else {
            bookingQuestionAnswers.remove(bookingQuestion.id)
        }
    }

    override fun onPickUpLocationUpdated(answer: String) {
        // The pick-up location is stored as given, blank or not, unlike the question answers.
        pickupLocation = answer
    }
}
