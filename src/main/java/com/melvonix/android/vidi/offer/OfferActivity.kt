/*
 * Hosts the offer flow. It reads optional offer, video, category and location ids and a payment
 * result code from the launching intent, and hands them to an OfferRoutingFragment placed in the
 * content container. Payment results arrive by two routes: a redirect intent, which onNewIntent
 * passes to the handler of the pending VidiCheckoutController.paymentReference, and an activity
 * result for the checkout request code. Both routes end in onPaymentResultReceived. It clears that
 * shared reference and then either shows an error dialog or relaunches this activity with only the
 * offer id and the result code.
 */
package com.melvonix.android.vidi.offer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import com.adyen.checkout.core.Observer
import com.adyen.checkout.core.PaymentMethodHandler
import com.adyen.checkout.core.PaymentResult
import com.adyen.checkout.core.handler.ErrorHandler
import com.adyen.checkout.core.model.PaymentResultCode
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.getVidiId
import com.melvonix.android.vidi.common.VidiCheckoutController

class OfferActivity : BaseActivity() {

    companion object {

        /**
         * Extras keys shared by newLaunchIntent and onCreate, so the writer and the reader must
         * keep using the same strings.
         */
        private val EXTRA_OFFER_ID              = "Offer.id"
        private val EXTRA_BELONGS_TO_VIDEO_ID   = "Offer.videos.id"
        private val EXTRA_BELONGS_TO_CATEGORY_ID = "Offer.category.id"
        private val EXTRA_BELONGS_TO_LOCATION_ID = "Offer.location.id"
        private val EXTRA_PAYMENT_RESULT_CODE = "paymentResultCode"

        /**
         * Only non-null arguments are written as extras, so a reader finds an absent key rather
         * than a stored null; the result code goes in as a Serializable and onCreate reads it back
         * with getSerializable.
         */
        fun newLaunchIntent(context: Context,
                            offerId: Int? = null,
                            videoId: Int? = null,
                            categoryId: Int? = null,
                            locationId: Int? = null,
                            paymentResultCode: PaymentResultCode? = null): Intent {
            return Intent(context, OfferActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                if (offerId != null) {
                    putExtra(EXTRA_OFFER_ID, offerId)
                }
                if (videoId != null) {
                    putExtra(EXTRA_BELONGS_TO_VIDEO_ID, videoId)
                }
                if (categoryId != null) {
                    putExtra(EXTRA_BELONGS_TO_CATEGORY_ID, categoryId)
                }
                if (locationId != null) {
                    putExtra(EXTRA_BELONGS_TO_LOCATION_ID, locationId)
                }
                if (paymentResultCode != null) {
                    putExtra(EXTRA_PAYMENT_RESULT_CODE, paymentResultCode)
                }
            }
        }
    }

    /**
     * Kept as fields so that showPaymentSuccess can reuse offerId when it relaunches.
     */
    private var offerId: Int? = null
    private var videoId: Int? = null
    private var categoryId: Int? = null
    private var locationId: Int? = null
    private var paymentResultCode: PaymentResultCode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Below API 26 the screen is locked to portrait; from API 26 on, the requested orientation
        // is left as declared.
        if (Build.VERSION.SDK_INT < 26) {
            requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }

        setContentView(R.layout.activity_offer)

        // getVidiId returns null for an absent key, so each id the intent lacks stays null.
        if (intent.extras != null) {
            offerId = intent.extras.getVidiId(EXTRA_OFFER_ID)
            videoId = intent.extras.getVidiId(EXTRA_BELONGS_TO_VIDEO_ID)
            categoryId = intent.extras.getVidiId(EXTRA_BELONGS_TO_CATEGORY_ID)
            locationId = intent.extras.getVidiId(EXTRA_BELONGS_TO_LOCATION_ID)
            paymentResultCode = intent.extras.getSerializable(EXTRA_PAYMENT_RESULT_CODE) as? PaymentResultCode
        }

        // The routing fragment is created only on a fresh start; after recreation the fragment
        // manager restores the existing one instead of replacing it with a new instance.
        if (savedInstanceState == null) {
            val routingFragment = OfferRoutingFragment.newInstance(
                    offerId, videoId, categoryId, locationId, paymentResultCode)
            // The fragment is tagged with its simple class name, so it can later be found by that
            // tag.
            supportFragmentManager.beginTransaction().replace(
                    findViewById<FrameLayout>(R.id.contentContainer).id, routingFragment, routingFragment.javaClass.simpleName)
                    .commit()
        }
    }

    /**
     * Check whether the [Intent] coming from Adyen Redirect callback object
     */
    private fun isAdyenCallback(intent: Intent): Boolean {
        return (intent?.data?.scheme == "vidi"
                && intent?.data?.host == "checkout")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent == null) {
            return
        }

        if (intent.let { isAdyenCallback(it) }) {
            // Hand the redirect result back to the pending Adyen payment
            val paymentReference = VidiCheckoutController.paymentReference ?: return
            val paymentHandler = paymentReference.getPaymentHandler(this) ?: return

            // The result observer and the error handler are registered before handleRedirectResult
            // is called, so whatever it reports has a receiver bound to this activity.
            paymentHandler.paymentResultObservable.observe(this, Observer { paymentResult ->
                onPaymentResultReceived(paymentResult)
            })

            paymentHandler.setErrorHandler(this, ErrorHandler { e -> showErrorDialog(e) })

            paymentHandler.handleRedirectResult(intent.data)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the checkout request code is handled; a cancelled checkout leaves
        // the payment reference in place.
        if (requestCode == OfferCheckoutFragment.REQUEST_CODE_CHECKOUT) {
            if (resultCode == Activity.RESULT_OK) {
                val paymentResult = PaymentMethodHandler.Util.getPaymentResult(data)
                onPaymentResultReceived(paymentResult)
            }
        }
    }

    /**
     * Every branch clears VidiCheckoutController.paymentReference, so a later redirect finds no
     * pending payment and is ignored. A null result has a null code and falls to else.
     */
    private fun onPaymentResultReceived(paymentResult: PaymentResult?) {
        when (paymentResult?.getResultCode()) {
            PaymentResultCode.AUTHORIZED, PaymentResultCode.RECEIVED -> {
                // The !! holds because a null result cannot match these constants.
                val paymentResultCode = paymentResult!!.getResultCode()
                showPaymentSuccess(paymentResultCode)
                VidiCheckoutController.paymentReference = null
            }
            PaymentResultCode.REFUSED -> {
                val message = getString(R.string.activity_offer_error_payment_refused)
                showErrorDialog(Exception(message))
                VidiCheckoutController.paymentReference = null
            }
            PaymentResultCode.ERROR -> {
                val message = getString(R.string.activity_offer_error_payment_processing_error)
                showErrorDialog(Exception(message))
                VidiCheckoutController.paymentReference = null
            }
            else -> {
                // For any other code, its enum name becomes the dialog message; for a null result,
                // the message is null.
                showErrorDialog(Exception(paymentResult?.getResultCode()?.name))
                VidiCheckoutController.paymentReference = null
            }
        }
    }

    /**
     * The relaunch carries only the offer id and the result code, so the video, category and
     * location ids are dropped. With CLEAR_TOP, this instance is replaced by a fresh one whose
     * routing fragment receives the code.
     */
    private fun showPaymentSuccess(paymentResultCode: PaymentResultCode) {
        val intent = newLaunchIntent(this, offerId = offerId, paymentResultCode = paymentResultCode)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        finish()
        startActivity(intent)
    }
}
