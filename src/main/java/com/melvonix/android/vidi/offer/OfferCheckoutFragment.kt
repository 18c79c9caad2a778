/*
 * Shows the pre-payment summary for one order item, sends the item to the server, and then hands
 * off to the checkout SDK for payment. onCreate loads the OrderItem by the id stored by
 * newInstance. onViewCreated sets up the toolbar, fills the rows and prices through updateLayouts,
 * and attaches click handlers that open the contact, booking-question and promo-code forms. The
 * checkout button submits the item only when contact details and booking questions are filled. A
 * successful update starts the SDK flow, which calls back into onRequestPaymentSession and then
 * onPaymentInitialized or onError. All of these steps read the shared orderItem field.
 */
package com.melvonix.android.vidi.offer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.adyen.checkout.core.CheckoutException
import com.adyen.checkout.core.StartPaymentParameters
import com.adyen.checkout.core.handler.StartPaymentParametersHandler
import com.adyen.checkout.ui.CheckoutController
import com.adyen.checkout.ui.CheckoutSetupParameters
import com.adyen.checkout.ui.CheckoutSetupParametersHandler
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.extensions.stringWithFormat
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.common.VidiCheckoutController
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.api.VidiRestClient.CreateRequestListener
import com.melvonix.android.vidi.data.api.VidiRestClient.SimpleRequestListener
import com.melvonix.android.vidi.data.controller.OrderItemDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.extension.getShowDebugInfo
import com.melvonix.android.vidi.data.extension.firstAdultAgeBand
import com.melvonix.android.vidi.data.extension.getTitleWithRangePax
import com.melvonix.android.vidi.data.extension.formattedSelectedAgeBands
import com.melvonix.android.vidi.data.extension.isTravellersContactInformationFilled
import com.melvonix.android.vidi.data.extension.isBookingQuestionsFilled
import com.melvonix.android.vidi.data.extension.totalPrice
import com.melvonix.android.vidi.data.model.ContactDetail
import com.melvonix.android.vidi.data.model.OrderItem
import kotlinx.android.synthetic.main.fragment_offer_checkout.*

class OfferCheckoutFragment : BaseFragment(),
    CheckoutSetupParametersHandler, StartPaymentParametersHandler {

    // Read by every view and network method, and reassigned to the server's copy after a
    // successful update, so the payment session is prepared from that copy.
    private lateinit var orderItem: OrderItem


    // Life cycle.

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retrieve order item.
        val orderItemId = arguments?.getInt(ARG_OFFER_CHECKOUT_ORDER_ITEM_ID) ?: 0
        // The id comes from the argument written by newInstance, with 0 used when there are no
        // arguments, and the full item is then looked up through OrderItemDataController.
        val orderItem = OrderItemDataController.getOrderItemById(orderItemId) ?: return
        this.orderItem = orderItem
    }


    // attachToRoot is false because the fragment manager adds the inflated view to the container
    // itself.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offer_checkout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? BaseActivity)?.run {
            // Setup toolbar.
            setSupportActionBar(this@OfferCheckoutFragment.toolbar)
            // This toolbar setup applies only when the host is a BaseActivity; the navigation icon
            // and click handler below are set in every case.
            supportActionBar?.setDisplayShowTitleEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            title = getString(R.string.title_summary)
        }

        toolbar.setNavigationIcon(R.drawable.ic_back_grey)
        // Pops the activity's fragment back stack, returning to the fragment shown before this one
        // was added.
        toolbar.setNavigationOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }

        if (Installation.current(view.context).getShowDebugInfo(view.context)) {
            // Show debugging information.
            debugViewGroup.visibility = View.VISIBLE
            // Kotlin string templates print "null" for a missing variant or offer id.
            debugOfferTextView.text = "Offer ID: ${orderItem.variant?.offerId}"
            debugOrderTextView.text = "Order ID: ${orderItem.orderId}"
            debugOrderItemTextView.text = "Order Item ID: ${orderItem.id}"
        }


        // Runs again whenever the view is recreated, such as after returning from one of the form
        // fragments, so the rows reflect the latest orderItem state.
        updateLayouts()
        setupListeners()
    }


    // Fills the summary, status rows and price breakdown from orderItem. It may also fill a
    // default lead-traveller contact and send a BIG member id update to the server.
    private fun updateLayouts() {
        // Summary information.
        summaryViewGroup.findViewById<TextView>(R.id.titleTextView).text = orderItem.variant?.offer?.title
        // The subtitle is taken from the first adult age band rather than from the variant itself.
        summaryViewGroup.findViewById<TextView>(R.id.variantTitleTextView).text = orderItem.ageBands?.firstAdultAgeBand?.getTitleWithRangePax(summaryViewGroup.context)
        summaryViewGroup.findViewById<TextView>(R.id.selectedDateTextView).text = orderItem.selectedDate?.stringWithFormat("dd MMM yyyy")
        summaryViewGroup.findViewById<TextView>(R.id.selectedAgeBandsTextView).text = orderItem.formattedSelectedAgeBands

        // Travellers contact information.
        contactInformationViewGroup.findViewById<TextView>(R.id.actionTextView).text = getString(R.string.title_edit)
        // Must run before the filled check below, because it may give the lead traveller a default
        // contact detail that changes the result of that check.
        setupContactDetails()

        if (orderItem.travellers.isTravellersContactInformationFilled()) {
            // Travellers contact information: mandatory information filled.
            contactInformationViewGroup.findViewById<TextView>(R.id.statusTitleTextView).text = getString(R.string.fragment_offer_checkout_title_contact_information)
            contactInformationViewGroup.findViewById<ImageView>(R.id.statusImageView).setImageResource(R.drawable.ic_info_filled)
            contactInformationViewGroup.findViewById<TextView>(R.id.actionTextView).visibility = View.VISIBLE
        } else {
            // Travellers contact information: mandatory information required.
            contactInformationViewGroup.findViewById<TextView>(R.id.statusTitleTextView).text = getString(R.string.fragment_offer_checkout_title_contact_information_required)
            contactInformationViewGroup.findViewById<ImageView>(R.id.statusImageView).setImageResource(R.drawable.ic_info_required)
            contactInformationViewGroup.findViewById<TextView>(R.id.actionTextView).visibility = View.GONE
        }

        // Booking questions.
        additionalInformationViewGroup.visibility = if (orderItem.variant?.bookingQuestions?.isEmpty() == true &&
                        orderItem.variant?.requiresPickUp == false)
            // Hidden only when the question list is non-null and empty and pick-up is explicitly
            // false. A null variant or null list makes one of the comparisons false, so the row
            // stays visible.
            View.GONE else View.VISIBLE
        additionalInformationViewGroup.findViewById<TextView>(R.id.actionTextView).text = getString(R.string.title_edit)

        if (orderItem.isBookingQuestionsFilled) {
            // Booking questions: mandatory information filled.
            additionalInformationViewGroup.findViewById<TextView>(R.id.statusTitleTextView).text = getString(R.string.fragment_offer_checkout_title_additional_information)
            additionalInformationViewGroup.findViewById<ImageView>(R.id.statusImageView).setImageResource(R.drawable.ic_info_filled)
            additionalInformationViewGroup.findViewById<TextView>(R.id.actionTextView).visibility = View.VISIBLE
        } else {
            // Booking questions: mandatory information required.
            additionalInformationViewGroup.findViewById<TextView>(R.id.statusTitleTextView).text = getString(R.string.fragment_offer_checkout_title_additional_information_required)
            additionalInformationViewGroup.findViewById<ImageView>(R.id.statusImageView).setImageResource(R.drawable.ic_info_required)
            additionalInformationViewGroup.findViewById<TextView>(R.id.actionTextView).visibility = View.GONE
        }

        // Promo code/BIG member ID.
        promoCodeViewGroup.findViewById<TextView>(R.id.statusTitleTextView).text = getString(R.string.fragment_offer_checkout_title_promo_code_big_points)
        promoCodeViewGroup.findViewById<ImageView>(R.id.statusImageView).setImageResource(R.drawable.ic_info_promo)
        promoCodeViewGroup.findViewById<TextView>(R.id.actionTextView).apply {
            // Reads "Add" only when both the coupon code and the BIG member id are null or blank.
            // A coupon with no member id, or a member id with no coupon, gives "Edit".
            text = if (orderItem.order?.couponRedemption?.couponCode.isNullOrBlank() && orderItem.order?.bigMemberId.isNullOrBlank())
                        getString(R.string.title_add)
                   else
                        getString(R.string.title_edit)
        }

        // A null profile with a non-null member id on the order also differs here, but the update
        // method then returns early. Each call to updateLayouts can start a request while the two
        // ids differ.
        if (VidiAccountController.userProfile?.bigId != orderItem.order?.bigMemberId) {
            // Update user profile' BIG member ID.
            updateUserProfileBigMemberId()
        }


        // The subtotal and discount lines appear only when a non-blank coupon code exists;
        // otherwise only the total is shown.
        if (orderItem.order?.couponRedemption?.couponCode.isNullOrBlank()) {
            couponViewGroup.visibility = View.GONE
        } else {
            couponViewGroup.visibility = View.VISIBLE

            subTotalTextView.text = orderItem.price?.formatted

            val discount = orderItem.order?.couponRedemption?.discountPrice
            discountTextView.text = "- ${discount?.formatted}"
        }

        // The total comes from the order-level totalPrice extension and is shown whether or not a
        // coupon applies.
        val total = orderItem.order?.totalPrice
        totalPriceTextView.text = total?.formatted
    }


    // Copies the order's BIG member id into the signed-in profile and saves it through
    // UserProfileDataController behind a progress dialog. It does nothing without a context, a
    // profile or a member id on the order, so a null member id is never written.
    private fun updateUserProfileBigMemberId() {
        val context = context ?: return

        // Ensure user profiles is existing.
        val userProfile = VidiAccountController.userProfile ?: return

        // Ensure order contains valid BIG member ID.
        val bigId = orderItem.order?.bigMemberId ?: return


        val dialog = createProgressDialog(null, getString(R.string.fragment_offer_checkout_message_updating_order))
        dialog.show()

        // Set on the profile object before the call so the request carries the new id.
        userProfile.bigId = bigId

        UserProfileDataController.updateUserProfile(context, userProfile, object : SimpleRequestListener {
            override fun onComplete(error: VidiError?) {
                // The callback may arrive after the fragment has left the screen; in that case it
                // returns before touching the dialog or showing an error.
                if (!isVisible)
                    return

                dialog.dismiss()

                if (error != null)
                    showErrorDialog(error)
            }
        })
    }


    // Gives the lead traveller a contact detail only if it has none. It prefers the order item's
    // saved contact detail and otherwise builds one from the profile's fields, which are all null
    // when there is no profile. With no lead traveller, only orderItem.contactDetail is set.
    private fun setupContactDetails() {
        // Previously saved or user's own profile information.
        val userProfile = VidiAccountController.userProfile

        // Current lead traveller.
        val leadTraveller = orderItem.travellers.find { it.isLeadTraveller }

        // Update travellers contact details.
        if (leadTraveller?.contactDetail != null)
            return

        val contactDetails = orderItem.contactDetail ?:
            ContactDetail(userProfile?.firstName, userProfile?.lastName, userProfile?.email, userProfile?.phoneNumber, userProfile?.countryCode)

        leadTraveller?.contactDetail = contactDetails
        orderItem.contactDetail = contactDetails
    }


    private fun setupListeners() {
        // Without an attached activity no click listeners are set at all.
        val activity = activity ?: return

        summaryViewGroup.setOnClickListener {
            activity.onBackPressed()
        }
        contactInformationViewGroup.setOnClickListener {
            launchContactInformationFragment()
        }
        additionalInformationViewGroup.setOnClickListener {
            launchAdditionalInformationFragment()
        }
        promoCodeViewGroup.setOnClickListener {
            launchPromoCodeFragment()
        }
        checkOutViewGroup.setOnClickListener {
            // Both conditions must hold before any request is sent; otherwise a dialog asks for
            // the mandatory fields.
            if (orderItem.travellers.isTravellersContactInformationFilled() &&
                    orderItem.isBookingQuestionsFilled) {
                updateOrderItem()
            } else {
                showSimpleDialog(null, getString(R.string.fragment_offer_checkout_error_field_validation_must_be_filled), android.R.string.ok)
            }
        }
    }


    // Sends orderItem to the server and starts payment on success. The checkout button is disabled
    // and its icon and label swapped for a progress view so the item cannot be submitted twice
    // while the request runs.
    private fun updateOrderItem() {
        val context = context ?: return
        val activity = activity ?: return


        // Show progress view.
        checkOutViewGroup.isEnabled = false

        checkOutImageView.visibility = View.GONE
        checkOutTextView.text = ""

        updateOrderItemProgressView.visibility = View.VISIBLE


        OrderItemDataController.updateOrderItem(context, orderItem, object : CreateRequestListener<OrderItem> {

            override fun onComplete(result: OrderItem?, error: VidiError?) {
                if (!isVisible)
                    return

                // Hide progress view.
                checkOutViewGroup.isEnabled = true

                checkOutImageView.visibility = View.VISIBLE
                checkOutTextView.text = getString(R.string.fragment_offer_checkout_title_checkout)

                updateOrderItemProgressView.visibility = View.GONE


                // The button is restored before branching, so a failed update leaves checkout
                // available to retry.
                if (result != null) {
                    // Order item updated.
                    orderItem = result

                    // Passes this fragment as the SDK's setup handler, so the next step arrives in
                    // onRequestPaymentSession.
                    CheckoutController.startPayment(activity, this@OfferCheckoutFragment)
                } else {
                    // Simple order item update failed, show error message instead.
                    showErrorDialog(error ?:
                        Exception(getString(R.string.fragment_offer_trip_details_error_order_item_update)))
                }
            }
        })
    }


    // Navigation.

    private fun launchContactInformationFragment() {
        // Each form replaces contentContainer and is added to the back stack under its class
        // simple name, so popping it returns here with a fresh view built from orderItem.
        val activity = activity ?: return
        val fragment = OfferContactDetailsFormFragment.newInstance(orderItem)

        activity.supportFragmentManager.beginTransaction()
            .replace(co.vidi.android.R.id.contentContainer, fragment, fragment.javaClass.simpleName)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
    }


    private fun launchPromoCodeFragment() {
        val activity = activity ?: return
        val fragment = OfferCouponFragment.newInstance(orderItem)

        activity.supportFragmentManager.beginTransaction()
                .replace(co.vidi.android.R.id.contentContainer, fragment, fragment.javaClass.simpleName)
                .addToBackStack(fragment.javaClass.simpleName)
                .commit()
    }


    private fun launchAdditionalInformationFragment() {
        val activity = activity ?: return
        val fragment = OfferBookingQuestionsFragment.newInstance(orderItem)

        activity.supportFragmentManager.beginTransaction()
                .replace(co.vidi.android.R.id.contentContainer, fragment, fragment.javaClass.simpleName)
                .addToBackStack(fragment.javaClass.simpleName)
                .commit()
    }


    // Checkout handling.

    override fun onRequestPaymentSession(checkoutSetupParameters: CheckoutSetupParameters) {
        // Sends orderItem and the SDK token to the backend, then passes the returned session
        // string back to CheckoutController. An error shows a dialog, and a null result with no
        // error ends the flow without feedback.
        val activity = activity ?: return

        // Connect to vidi backend to prepare payment session.
        VidiRestClient.shared(activity).preparePaymentSession(orderItem, checkoutSetupParameters.sdkToken,
                object : CreateRequestListener<String> {

                    override fun onComplete(result: String?, error: VidiError?) {
                        if (error != null) {
                            showErrorDialog(error)
                        } else {
                            // Retrieve payment session from result.
                            val paymentSession = result ?: return

                            // Start payment based on payment session.
                            CheckoutController.handlePaymentSessionResponse(activity, paymentSession,
                                    this@OfferCheckoutFragment)
                        }
                    }
                })
    }


    // Opens the payment method details UI under REQUEST_CODE_CHECKOUT, so the host can match the
    // result.
    override fun onPaymentInitialized(startPaymentParameters: StartPaymentParameters) {
        val activity = activity ?: return

        val checkoutHandler = CheckoutController.getCheckoutHandler(startPaymentParameters)

        checkoutHandler.handlePaymentMethodDetails(activity, REQUEST_CODE_CHECKOUT)

        // Retrieve payment reference from payment parameters.
        val paymentReference = startPaymentParameters.paymentReference
        // Stored in VidiCheckoutController's shared field so code handling the checkout result
        // outside this fragment can read the reference.
        VidiCheckoutController.paymentReference = paymentReference
    }


    // Failures reported by the checkout SDK are shown as an error dialog.
    override fun onError(error: CheckoutException) {
        showErrorDialog(error)
    }


    companion object {
        /**
         * Prefixed with the class name to keep the key distinct from other fragments' arguments.
         */
        private const val ARG_OFFER_CHECKOUT_ORDER_ITEM_ID = "OfferCheckoutFragment.orderItemId"

        /**
         * Public so the code receiving the checkout result can recognise this request code.
         */
        const val REQUEST_CODE_CHECKOUT = 1


        /**
         * Stores only the id, not the item. onCreate reloads the item through
         * OrderItemDataController, so it must be resolvable there by that id.
         */
        fun newInstance(orderItem: OrderItem): OfferCheckoutFragment {
            return OfferCheckoutFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_OFFER_CHECKOUT_ORDER_ITEM_ID, orderItem.id)
                }
            }
        }
    }

}
