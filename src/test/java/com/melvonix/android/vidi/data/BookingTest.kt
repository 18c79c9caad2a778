/*
 * Tests booking against the test backend: pricing an order item from its travellers, redeeming
 * coupons, and preparing a payment session. setUp signs in and loads offer 1 so that variant 11
 * can be looked up locally. It then creates an order and an order item for that variant on its
 * earliest available date, and every test builds on that item. request turns any call that takes a
 * CreateRequestListener into a blocking call that returns its result and error as a pair. Prices
 * are compared through their formatted strings.
 */
package com.melvonix.android.vidi.data

import android.content.Context
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.OfferDataController
import com.melvonix.android.vidi.data.controller.OrderDataController
import com.melvonix.android.vidi.data.controller.OrderItemDataController
import com.melvonix.android.vidi.data.controller.VariantDataController
import com.melvonix.android.vidi.data.model.CouponRedemption
import com.melvonix.android.vidi.data.model.Offer
import com.melvonix.android.vidi.data.model.Order
import com.melvonix.android.vidi.data.model.OrderItem
import com.melvonix.android.vidi.data.model.updatePax
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookingTest {
    /**
     * Set in setUp before each test.
     */
    private lateinit var context: Context
    private lateinit var orderItem: OrderItem

    /** Call [action] with a listener and wait for its answer. */
    private fun <T> request(action: (VidiRestClient.CreateRequestListener<T>) -> Unit): Pair<T?, VidiError?> {
        // Stays null until the callback fires; a pair is stored even when result and error are
        // both null, so a completion with neither still ends the wait.
        var answer: Pair<T?, VidiError?>? = null
        action(object : VidiRestClient.CreateRequestListener<T> {
            override fun onComplete(result: T?, error: VidiError?) {
                answer = result to error
            }
        })
        awaitMain { answer != null }
        // Callers that need the result use .first!!, which fails the test if the call returned
        // only an error.
        return answer!!
    }

    /** Signed in, with one adult on the shared tour's first date (US$ 45). */
    @Before
    fun setUp() {
        context = setUpVidiData()
        assertNull(logIn("aisha@example.com", "aisha-pass-1"))
        var offers: List<Offer>? = null
        // The variant lookup below depends on this load having stored offer 1's variants.
        OfferDataController.loadOffers(context, id = 1, listener = loaded { offers = it })
        awaitMain { offers != null }

        // The tests use the order the backend returns, not the local Order passed in.
        val order = request<Order> { OrderDataController.createOrder(context, Order(0).apply { paymentMethod = "adyen" }, it) }.first!!
        val variant = VariantDataController.getVariantById(11)!!
        // minOrNull picks the earliest available date, and an empty date set leaves selectedDate
        // null. The quantity is one.
        val item = OrderItem(order, variant, 1).apply { selectedDate = variant.availableDateSet.minOrNull() }
        // The backend's copy carries the price, age bands and order id that the tests use.
        orderItem = request<OrderItem> { OrderItemDataController.createOrderItem(context, item, it) }.first!!
    }

    @Test
    fun anOrderItemIsPricedFromItsTravellers() {
        assertEquals("US$ 45", orderItem.price?.formatted)

        // This changes the Child count to 2 only locally; the update call below is what sends it.
        orderItem.updatePax(orderItem.ageBands!!.first { it.name == "Child" }, 2)
        val (updated, error) = request<OrderItem> { OrderItemDataController.updateOrderItem(context, orderItem, it) }
        assertNull(error)
        // Worked example: one adult at 45 plus two children gives 105, so each child costs 30.
        assertEquals("US$ 105", updated?.price?.formatted)
        // Each price group maps to its traveller count, one and two here.
        assertEquals(mapOf(111 to 1, 112 to 2), updated?.priceGroups)
    }

    @Test
    fun aKnownCouponDiscountsTheOrder_anUnknownOneIsRefused() {
        // Builds a redemption for the order created in setUp, with the order id sent as a string.
        val coupon = { code: String -> CouponRedemption(couponCode = code).apply { orderId = orderItem.orderId.toString() } }
        // Only the error half is checked: an unknown code must fail.
        assertNotNull(request<CouponRedemption> { OrderDataController.createCouponRedemption(context, coupon("NOPE"), it) }.second)

        val (redemption, error) = request<CouponRedemption> { OrderDataController.createCouponRedemption(context, coupon("WELCOME10"), it) }
        assertNull(error)
        // Worked example: the coupon takes 4.5 off 45, leaving 40.5, and the formatter drops a
        // trailing zero rather than padding to two decimals.
        assertEquals("US$ 4.5", redemption?.discountPrice?.formatted)
        assertEquals("US$ 40.5", redemption?.totalPrice?.formatted)
        // A copy with two non-zero decimals shows that the formatter keeps both decimals.
        assertEquals("US$ 40.25", redemption?.totalPrice?.copy(inBaseUnit = 40.25)?.formatted)
    }

    @Test
    fun payingTheDiscountedTotalGivesACheckoutToken() {
        val redemption = request<CouponRedemption> {
            OrderDataController.createCouponRedemption(context, CouponRedemption(couponCode = "SAVE5").apply { orderId = orderItem.orderId.toString() }, it)
        }.first
        // Attaching the redemption to the local order lets the payment session be prepared for the
        // discounted total.
        orderItem.order!!.couponRedemption = redemption

        // Only the outcome is checked: no error and a token that is not null.
        val (token, error) = request<String> { VidiRestClient.shared(context).preparePaymentSession(orderItem, "sdk-token", it) }
        assertNull(error)
        assertNotNull(token)
    }
}
