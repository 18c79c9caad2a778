/*
 * Last screen of the offer payment flow: it inflates fragment_offer_payment_success, and its only
 * action is the done button, which finishes the whole hosting activity.
 */
package com.melvonix.android.vidi.offer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R

/**
 * Shown by OfferRoutingFragment once a payment is authorised or received. Done closes the booking.
 */
class OfferPaymentSuccessFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offer_payment_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe call skips finish when the fragment is no longer attached, so a late tap does
        // nothing.
        view.findViewById<Button>(R.id.doneButton).setOnClickListener {
            activity?.finish()
        }
    }

    companion object {
        fun newInstance(): OfferPaymentSuccessFragment = OfferPaymentSuccessFragment()
    }
}
