/*
 * Shows one offer that is fetched by its id. onCreate reads the id from the arguments and starts
 * an asynchronous load, while onViewCreated builds the view, so either the offer or the view may
 * be ready first. setupLayouts binds the data only once both exist. The offer field is the state
 * the rest of the code shares: layout binding, debug output and the date-picker launch all read it
 * and stop while it is null. The book button creates an order, and on success the content area is
 * replaced with a date picker for that order and offer.
 */
package com.melvonix.android.vidi.offer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.OfferDataController
import com.melvonix.android.vidi.data.controller.OrderDataController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.extension.getShowDebugInfo
import com.melvonix.android.vidi.data.model.Offer
import com.melvonix.android.vidi.data.model.Order
import com.melvonix.android.vidi.databinding.FragmentOfferDetailBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Implements View.OnClickListener so that this one instance can handle taps for all five
 * expandable section groups.
 */
class OfferDetailFragment : BaseFragment(), View.OnClickListener {
    private lateinit var dataBinding: FragmentOfferDetailBinding

    /**
     * Stays null until the load callback stores the first offer it returns.
     */
    private var offer: Offer? = null

    companion object Key {
        const val ARG_OFFER_ID = "offer.id"

        /**
         * Only the id goes into the arguments, so the offer is fetched again in onCreate. For
         * example, an offer with id 42 gives a bundle holding "offer.id" = 42.
         */
        fun newInstance(offer: Offer) = OfferDetailFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_OFFER_ID, offer.id)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize the offer if argument is supplied.
        arguments?.getInt(ARG_OFFER_ID, 0)?.let {
            // A missing argument reads as the default 0, and any id of 0 or less skips the load,
            // which leaves the screen without offer data.
            if (it > 0) {
                loadOffer(it)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is assigned here, before any call that gets past setupLayouts' view check,
        // so the lateinit is set by the time the offer is bound.
        dataBinding = FragmentOfferDetailBinding.inflate(inflater, container, false)
        return dataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupLayouts()
        setupListeners()
    }

    private fun setupListeners() {
        // View Group click events
        val vgClickListener = this
        // Each group passes itself to onClick, which looks up expandedViewGroup and
        // toggleImageView inside the tapped group, so every group's layout needs both ids.
        view!!.findViewById<View>(R.id.highlightsViewGroup).setOnClickListener(vgClickListener)
        view!!.findViewById<View>(R.id.directionsViewGroup).setOnClickListener(vgClickListener)
        view!!.findViewById<View>(R.id.descriptionViewGroup).setOnClickListener(vgClickListener)
        view!!.findViewById<View>(R.id.additionalInfoViewGroup).setOnClickListener(vgClickListener)
        view!!.findViewById<View>(R.id.inclusionAndExclusionViewGroup).setOnClickListener(vgClickListener)

        // Generic button events
        view!!.findViewById<ImageView>(R.id.headerImageView).setOnClickListener {
            dismissOfferFragment()
        }
        view!!.findViewById<Button>(R.id.bookNowButton).setOnClickListener {
            beginBooking()
        }
    }

    private fun setupLayouts() {
        // This runs from onViewCreated and again after the offer loads. Whichever call comes first
        // without an offer or a view returns here, and the later one binds the data.
        val mContext = this.context ?: return
        val mOffer = this.offer ?: return
        view ?: return

        // Data binding for Offer model
        dataBinding.offer = mOffer

        // Loading fade animation
        view!!.findViewById<LottieAnimationView>(R.id.loadingFadeAnimationView).visibility = View.GONE

        // Border for key details
        view!!.findViewById<View>(R.id.keyDetailsBorder).visibility =
                if (mOffer.confirmationType != null || mOffer.cancellationType != null || mOffer.voucherRequirements != null)
                    // The border is shown when at least one of the three key-detail values is
                    // present.
                    View.VISIBLE else View.GONE

        // Print debug message
        if (Installation.current(mContext).getShowDebugInfo(mContext)) {
            printDebugMessage()
        }

        // Load the image view using Glide library
        Glide.with(mContext)
                .load(mOffer.imageUrl)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                .into(view!!.findViewById<ImageView>(R.id.headerImageView))

        // Custom layout for view groups
        view!!.findViewById<View>(R.id.durationViewGroup).run {
            // The four key-detail groups share a layout that holds a keyImageView, and only the
            // icon set here tells them apart.
            findViewById<ImageView>(R.id.keyImageView).setImageResource(R.drawable.ic_offer_duration)
        }
        view!!.findViewById<View>(R.id.cancellationViewGroup).run {
            findViewById<ImageView>(R.id.keyImageView).setImageResource(R.drawable.ic_offer_cancel)
        }
        view!!.findViewById<View>(R.id.confirmationViewGroup).run {
            findViewById<ImageView>(R.id.keyImageView).setImageResource(R.drawable.ic_offer_bookingtype)
        }
        view!!.findViewById<View>(R.id.voucherRequirementsViewGroup).run {
            findViewById<ImageView>(R.id.keyImageView).setImageResource(R.drawable.ic_offer_voucherreq)
        }
    }

    private fun loadOffer(offerId: Int) {
        val mContext = this.context ?: return
        // The loader returns a list even when asked for one id, and only the first element is
        // used.
        OfferDataController.loadOffers(
                context = mContext,
                id = offerId,
                listener = object : VidiRestClient.LoadListListener<Offer> {
                    override fun onComplete(list: List<Offer>, nextOffset: Int, totalCount: Int, fromCache: Boolean, error: VidiError?) {
                        // Ignore the result once the fragment is no longer added. Before its view
                        // exists the offer is kept, and onViewCreated binds it.
                        if (!this@OfferDetailFragment.isAdded)
                            return

                        // On error the offer stays null, so the layout is never bound and only the
                        // dialog appears.
                        if (error != null) {
                            showErrorDialog(error)
                            return
                        } else {
                            // An empty list with no error leaves the screen unbound and shows
                            // nothing.
                            list.firstOrNull()?.let {
                                offer = it
                                setupLayouts()
                            }
                        }
                    }
                })
    }

    private fun dismissOfferFragment() {
        val mActivity = this.activity ?: return
        mActivity.supportFragmentManager.let {
            // With back-stack entries, this pops back to the previous fragment. Without any, it
            // finishes the whole activity and sets the slide-out exit animation.
            if (it.backStackEntryCount > 0) {
                mActivity.supportFragmentManager.popBackStack()
            } else {
                mActivity.finish()
                mActivity.overridePendingTransition(R.anim.no_slide, R.anim.slide_out)
            }
        }
    }

    override fun onClick(view: View) {
        val vgExpandedGroup = view.findViewById<LinearLayout>(R.id.expandedViewGroup)
        // The current state is read from the expanded group's visibility, so no separate expanded
        // flag is kept.
        if (vgExpandedGroup.visibility == View.VISIBLE) {
            view.findViewById<LinearLayout>(R.id.expandedViewGroup).visibility = View.GONE
            view.findViewById<ImageView>(R.id.toggleImageView).setImageResource(R.drawable.ic_expand)
        } else {
            view.findViewById<LinearLayout>(R.id.expandedViewGroup).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.toggleImageView).setImageResource(R.drawable.ic_collapse)
        }
    }

    private fun beginBooking() {
        val mContext = this.context ?: return

        // Disable the booking button
        view!!.findViewById<Button>(R.id.bookNowButton).run {
            // Disabling the button blocks a second order while this request is pending, and
            // clearing its text leaves room for the progress bar shown next.
            isEnabled = false
            text = ""
        }
        // Show the progress bar
        view!!.findViewById<ProgressBar>(R.id.createOrderProgressView).run {
            visibility = View.VISIBLE
        }

        // Create order
        val order = Order(0).apply {
            paymentMethod = "adyen"
            VidiAccountController.userProfile?.bigId?.also { bigMemberId = it }
        }
        // The button and progress bar stay in their busy state until this callback runs.
        OrderDataController.createOrder(mContext, order, object : VidiRestClient.CreateRequestListener<Order> {
            override fun onComplete(result: Order?, error: VidiError?) {
                // Ignore the result once the fragment is no longer visible
                if (!this@OfferDetailFragment.isVisible)
                    // This check uses isVisible rather than isAdded, so a result that arrives
                    // while the fragment is hidden or detached is dropped before the button is
                    // restored below.
                    return

                // The button is restored before navigating or showing the error, so it is usable
                // again when the user comes back here or retries.
                view!!.findViewById<ProgressBar>(R.id.createOrderProgressView).run {
                    visibility = View.GONE
                }
                view!!.findViewById<Button>(R.id.bookNowButton).run {
                    text = getString(R.string.fragment_offer_detail_button_book_now)
                    isEnabled = true
                }
                if (result != null) {
                    // A created order leads to the date picker, which also needs the loaded offer.
                    launchDatePickerFragment(result)
                } else {
                    // A null result with no error still shows a dialog, using a generic Exception
                    // built from the order-creation message.
                    showErrorDialog(
                            error
                                    ?: Exception(getString(R.string.fragment_offer_detail_error_order_create))
                    )
                }
            }
        })
    }

    private fun launchDatePickerFragment(order: Order) {
        val mActivity = this.activity ?: return
        // Both the activity and the loaded offer are needed. If either is missing, the method
        // returns without navigating.
        val mOffer = this.offer ?: return

        // The fragment is replaced and added to the back stack under its class name as tag, so
        // pressing back returns here and a later dismissOfferFragment pops it.
        OfferDatePickerFragment.newInstance(order = order, offer = mOffer).let { fragment ->
            mActivity.supportFragmentManager.beginTransaction()
                    .replace(co.vidi.android.R.id.contentContainer, fragment, fragment.javaClass.simpleName)
                    .addToBackStack(fragment.javaClass.simpleName)
                    .commit()
        }
    }

    private fun printDebugMessage() {
        val mOffer = this.offer ?: return

        // The debug lines show the offer id, every variant id and every booking-question id.
        view!!.findViewById<LinearLayout>(R.id.debugViewGroup).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.debugOfferTextView).apply {
            text = "Order ID: ${mOffer.id}"
        }
        view!!.findViewById<TextView>(R.id.debugVariantTextView).apply {
            // Variant ids are joined with commas, so variants 3 and 7 give "Variant ID: 3, 7".
            text = "Variant ID: ${mOffer.variants.map { it.id }.joinToString(", ")}"
        }
        view!!.findViewById<TextView>(R.id.debugBookingQuestionTextView).apply {
            // Booking questions from all variants are flattened into one list. Printing that list
            // keeps its brackets, so questions 5 and 9 appear as "[5, 9]".
            val bookingQuestions = mOffer.variants.flatMap { it.bookingQuestions }
            text = "Booking Question ID: ${bookingQuestions.map { it.id }}"
        }
    }
}
