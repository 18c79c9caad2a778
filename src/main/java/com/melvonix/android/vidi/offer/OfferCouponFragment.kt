/*
 * Shows a form for entering a coupon code and a member ID for the order that owns one order item,
 * and keeps that order's coupon redemption and bigMemberId in step with the form. The item is
 * looked up again from an id stored in the arguments, and the two inputs are filled from the
 * order. A text watcher then clears errors and copies the member ID into the order as the user
 * types. A single button either submits the code through OrderDataController or removes it,
 * depending on the label it currently shows. setupLayouts must run before setupListeners, because
 * the listeners attach to the fields that setupLayouts collects.
 */
package com.melvonix.android.vidi.offer

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.OrderDataController
import com.melvonix.android.vidi.data.controller.OrderItemDataController
import com.melvonix.android.vidi.data.model.CouponRedemption
import com.melvonix.android.vidi.data.model.Order
import com.melvonix.android.vidi.data.model.OrderItem

class OfferCouponFragment: BaseFragment(), TextWatcher {

    companion object {
        private const val ARG_OFFER_PROMO_CODE_ORDER_ITEM_ID = "OfferCouponFragment.orderItemId"

        /**
         * Only the item id goes into the arguments, so onCreate must find the item again through
         * OrderItemDataController.
         */
        fun newInstance(orderItem: OrderItem): OfferCouponFragment {
            val fragment = OfferCouponFragment()
            val args = Bundle()
            args.putInt(ARG_OFFER_PROMO_CODE_ORDER_ITEM_ID, orderItem.id)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var orderItem: OrderItem
    private val editTextList: MutableList<EditText> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // If no argument was set, this falls back to 0. orderItem is assigned only when the lookup
        // returns an item; without one (as after the process was restored) onViewCreated closes
        // the booking.
        val orderItemId = arguments?.getInt(ARG_OFFER_PROMO_CODE_ORDER_ITEM_ID) ?: 0
        OrderItemDataController.getOrderItemById(orderItemId)?.let {
            orderItem = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offer_coupon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!::orderItem.isInitialized) {
            activity?.finish()
            return
        }

        (activity as? BaseActivity)?.apply {
            // Setup toolbar
            setSupportActionBar(requireView().findViewById(R.id.toolbar))
            supportActionBar?.setDisplayShowTitleEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            setTitle(getString(R.string.fragment_offer_checkout_title_promo_code_big_points))
        }

        // Setup navigation icon
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_back_grey)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }

        // Setup views
        setupLayouts()
        // This runs after setupLayouts on purpose. The setText calls there fire before the watcher
        // exists, so they neither reset the hint nor overwrite bigMemberId.
        setupListeners()
        // The button label follows the text that was filled in. For example, an already applied
        // code "ABC" makes the button read as the remove action.
        updatePromoCodeLayout()
    }

    private fun setupLayouts() {
        val order = orderItem.order
        val couponRedemption = order?.couponRedemption
        val bigMemberID = order?.bigMemberId

        if (couponRedemption == null) {
            requireView().findViewById<TextInputLayout>(R.id.promoCodeInputLayout).hint = getString(R.string.fragment_offer_coupon_hint)
        } else {
            requireView().findViewById<TextInputLayout>(R.id.promoCodeInputLayout).hint = getString(R.string.fragment_offer_coupon_hint_applied)
            requireView().findViewById<TextInputEditText>(R.id.promoCodeTextInput).setText(couponRedemption.couponCode)
        }

        requireView().findViewById<TextInputEditText>(R.id.bigMemberIdTextInput).setText(bigMemberID)
        // The code field can only be edited when no code is stored. With no redemption, couponCode
        // is null, isNullOrBlank is true, and the field is enabled.
        requireView().findViewById<TextInputEditText>(R.id.promoCodeTextInput).isEnabled = couponRedemption?.couponCode.isNullOrBlank()

        editTextList.addAll(listOf(
                requireView().findViewById<TextInputEditText>(R.id.promoCodeTextInput),
                requireView().findViewById<TextInputEditText>(R.id.bigMemberIdTextInput)))
    }

    private fun setupListeners() {
        editTextList.forEach {
            it.addTextChangedListener(this)
        }

        requireView().findViewById<Button>(R.id.promoCodeButton).setOnClickListener {
            toggleCouponCode()
        }
    }

    private fun toggleCouponCode() {
        val couponText = requireView().findViewById<TextInputEditText>(R.id.promoCodeTextInput).text.toString()

        // This check runs before the label check, so an empty or whitespace-only field shows an
        // error whatever the button currently says.
        if (couponText.isBlank()) {
            requireView().findViewById<TextInputLayout>(R.id.promoCodeInputLayout).error = getString(R.string.fragment_offer_coupon_error_wrong_code)
            requireView().findViewById<TextInputLayout>(R.id.promoCodeInputLayout).isErrorEnabled = true
            return
        }

        // The button label acts as the state here. updatePromoCodeLayout sets it to the remove
        // text whenever the field is not empty.
        if (requireView().findViewById<Button>(R.id.promoCodeButton).text == getString(R.string.title_remove)) {
            requireView().findViewById<TextInputEditText>(R.id.promoCodeTextInput).setText("")
            requireView().findViewById<TextInputEditText>(R.id.promoCodeTextInput).isEnabled = true
            orderItem.order?.apply {
                // Removal only clears the redemption on the local order object. No request is made
                // for it here.
                couponRedemption = null
            }
        } else {
            with (requireView().findViewById<TextInputEditText>(R.id.promoCodeTextInput)) {
                isEnabled = false
            }
            // The redemption is stored on the order only later, in the request callback. Because
            // the text stays in the field, the label switches to remove at once.
            orderItem.order?.let { createCouponRedemption(it, couponText) }
        }

        // The label is recomputed from the field. After a removal the field is empty, so the
        // button reads "use code"; after a submit it still holds the code, so it reads remove.
        updatePromoCodeLayout()
    }

    private fun updatePromoCodeLayout() {
        if (requireView().findViewById<TextInputEditText>(R.id.promoCodeTextInput).text.isNullOrEmpty()) {
            requireView().findViewById<Button>(R.id.promoCodeButton).text = getString(R.string.fragment_offer_coupon_button_use_code)
        } else {
            requireView().findViewById<Button>(R.id.promoCodeButton).text = getString(R.string.title_remove)
        }
    }

    private fun createCouponRedemption(order: Order, couponCode: String) {
        context?.let {
            val couponRedemption = CouponRedemption(
                    couponCode = couponCode
            )
            // The redemption is tied to the order by the order's id turned into a string.
            couponRedemption.orderId = order.id.toString()
            OrderDataController.createCouponRedemption(it, couponRedemption, object: VidiRestClient.CreateRequestListener<CouponRedemption> {
                override fun onComplete(result: CouponRedemption?, error: VidiError?) {
                    // An error takes priority over a result. If both are null, nothing changes.
                    when {
                        error != null -> {
                            // The view is gone when the user has left the screen meanwhile.
                            view?.findViewById<TextInputLayout>(R.id.promoCodeInputLayout)?.error = getString(R.string.fragment_offer_coupon_error_invalid_code)
                            view?.findViewById<TextInputLayout>(R.id.promoCodeInputLayout)?.isErrorEnabled = true
                        }
                        result != null -> {
                            // The returned redemption replaces the one on the same order object
                            // that the form reads from in setupLayouts.
                            order.couponRedemption = result
                            view?.findViewById<TextInputLayout>(R.id.promoCodeInputLayout)?.hint = getString(R.string.fragment_offer_coupon_hint_applied)
                        }
                    }
                }
            })
        }
    }

    /**
     * This is left empty because TextWatcher requires it; only onTextChanged does any work.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only a focused field is handled, so text that code writes into an unfocused field is
        // ignored. If several fields were focused, find would take the first in editTextList.
        editTextList.find { it.isFocused }?.let { focusedEditText ->
            when (focusedEditText) {
                requireView().findViewById<TextInputEditText>(R.id.promoCodeTextInput) -> {
                    requireView().findViewById<TextInputLayout>(R.id.promoCodeInputLayout).error = ""
                    requireView().findViewById<TextInputLayout>(R.id.promoCodeInputLayout).isErrorEnabled = false
                    // Any edit of the code field puts the hint back to the not-applied text, even
                    // when a code had been applied.
                    requireView().findViewById<TextInputLayout>(R.id.promoCodeInputLayout).hint = getString(R.string.fragment_offer_coupon_hint)
                }
                requireView().findViewById<TextInputEditText>(R.id.bigMemberIdTextInput) -> {
                    requireView().findViewById<TextInputLayout>(R.id.bigMemberIdInputLayout).error = ""
                    requireView().findViewById<TextInputLayout>(R.id.bigMemberIdInputLayout).isErrorEnabled = false
                    // Each keystroke writes the whole current text of the changed field into the
                    // order, so bigMemberId always matches what is on screen. Clearing the field
                    // gives an empty string, not null.
                    orderItem.order?.bigMemberId = s.toString()
                }
            }
        }
    }

    /**
     * This is empty as well; reacting once in onTextChanged is enough.
     */
    override fun afterTextChanged(s: Editable?) {

    }
}
