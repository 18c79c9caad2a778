/*
 * Walks the offer booking flow in OfferActivity against the seeded backend, with a user logged in
 * before each test and the payment answer set back to REFUSED after it. openFromMontage loads
 * videos near a fixed centre, picks one by id and starts OfferActivity for its location, and the
 * flow helpers build on each other: bookNow reaches the date picker, pickTomorrowsAdultBand the
 * trip details, toCheckout the checkout, answerQuestions fills the booking questions.
 * offerActivity holds the controller of the screen in use and is replaced when a test starts
 * another. Waits go through until, which moves the main looper clock in 50 ms steps for at most 15
 * s, and through shown, which waits for a visible fragment of a given type.
 */
package com.melvonix.android.vidi.offer

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper.getMainLooper
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.app.ProgressDialog
import backend.BackendServer
import com.adyen.checkout.core.PaymentHandler
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.adyen.checkout.core.model.PaymentResultCode
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.answered
import com.melvonix.android.vidi.data.awaitMain
import com.melvonix.android.vidi.data.controller.OrderItemDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VideoDataController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.extension.setShowDebugInfo
import com.melvonix.android.vidi.data.loaded
import com.melvonix.android.vidi.data.logIn
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.data.model.Video
import com.melvonix.android.vidi.data.setUpVidiData
import com.melvonix.android.vidi.data.startScreen
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

/** A montage's offer booked in OfferActivity, Aisha signed in, the screen tall enough for every list. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h1600dp")
class OfferBookingTest {
    /**
     * Read on each use rather than stored, since Robolectric gives every test its own Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by openFromMontage or the test's own start call; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var offerActivity: ActivityController<OfferActivity>

    @Before
    fun setUp() {
        setUpVidiData()
        // The login must return no error; every booking step below is made as this user.
        assertNull(logIn("aisha@example.com", "aisha-pass-1"))
    }

    @After
    fun tearDown() {
        // Set back after each test, so an AUTHORIZED answer set by one test does not carry into
        // the next.
        PaymentHandler.answer = PaymentResultCode.REFUSED
    }

    @Test
    fun aMontagesOffersAreListed_oneOpensWithDetailsVariantsAndKeyDetails() {
        // Debug info is turned on so the detail shows the variant ID line checked below.
        Installation.current(app).setShowDebugInfo(app, true)
        val list = openFromMontage(videoId = 3)
        // Three rows are waited for and the first is dropped; the two left are the offers whose
        // titles are checked.
        val offers = rows(list, R.id.offersRecyclerView, 3).drop(1)
        assertEquals(listOf("Bali Temples and Rice Terraces", "Kuala Lumpur City Highlights Tour"),
                offers.map { it.findViewById<TextView>(R.id.titleTextView).text.toString() })

        offers[1].performClick()
        // texts gathers the texts of visible TextViews only, so containsAll checks what is on
        // screen.
        val page = loaded(shown()).requireView().texts()
        assertTrue(page.containsAll(listOf("Kuala Lumpur City Highlights Tour", "US$ 45", "Instant confirmation", "8 hours",
                "Mobile or printed voucher", "Variant ID: 11, 12")))
    }

    @Test
    fun anOfferThatLoadsBeforeItsScreenIsDrawnShowsOnIt() {
        // Built but not set up, so that creation can be split across the steps below.
        val opening = Robolectric.buildActivity(OfferActivity::class.java, OfferActivity.newLaunchIntent(app, offerId = 1))
        // The offer's request is answered while the activity is only created and started, before
        // resume and visible draw its first frame.
        answered { opening.create().start() }
        offerActivity = opening.resume().visible()
        assertTrue(loaded(shown()).requireView().texts().contains("Kuala Lumpur City Highlights Tour"))
    }

    @Test
    fun anOrderTheServerRefusesLeavesBookNowToTryAgain() {
        // The location of video 1 opens straight on the detail, so the fragment is cast and waited
        // on until loaded.
        val detail = loaded(openFromMontage(videoId = 1) as OfferDetailFragment)
        BackendServer.start().reset() // her session has expired on the server
        detail.find<View>(R.id.bookNowButton).performClick()
        assertEquals("Invalid or expired session", dialogMessage())
        // The order progress view must be gone again after the failure, or Book now could not be
        // tried again.
        assertEquals(View.GONE, detail.find<View>(R.id.createOrderProgressView).visibility)

        assertNull(logIn("aisha@example.com", "aisha-pass-1"))
        detail.find<View>(R.id.bookNowButton).performClick()
        // After a new login the same button reaches the date picker.
        shown<OfferDatePickerFragment>()
    }

    @Test
    fun bookNowCreatesAnOrder_aDateAndATicketTypeArePicked_datesTheOfferLacksCannot() {
        val picker = bookNow()
        // The picker shows the current month, so today's cell is found and must be disabled.
        assertFalse(dayCell(picker, CalendarDay.today()).isEnabled)

        val trip = pickTomorrowsAdultBand(picker)
        // single() fails unless Book now created exactly one order item.
        val item = OrderItemDataController.getOrderItems().single()
        // An order id above 0 shows the server created the order.
        assertTrue(item.orderId!! > 0)
        assertEquals(tomorrow().date, item.selectedDate)
        // The chosen date is shown in the dd MMM yyyy pattern, in the JVM's default locale.
        assertEquals(SimpleDateFormat("dd MMM yyyy").format(tomorrow().date), trip.find<TextView>(R.id.selectedDateTextView).text)
        assertEquals("Shared tour (1 to 10 pax)", trip.find<TextView>(R.id.variantTitleTextView).text)
    }

    @Test
    fun travellerCountsPerAgeBandChangeTheTotal() {
        val trip = pickTomorrowsAdultBand(bookNow())
        // The first two age band rows are taken as adult and child, in that order.
        val (adult, child) = rows(trip, R.id.ageBandsRecyclerView, 2)
        assertEquals("US$ 45", trip.find<TextView>(R.id.totalAmountTextView).text)
        child.findViewById<View>(R.id.editableStepperAddButton).performClick()
        adult.findViewById<View>(R.id.editableStepperAddButton).performClick()
        // One adult shows 45; one child and a second adult make 120, so the child adds 120 - 2 ×
        // 45 = 30.
        assertEquals("US$ 120", trip.find<TextView>(R.id.totalAmountTextView).text)
    }

    @Test
    fun checkoutShowsWhatIsMissingAndWillNotPayUntilItIsFilled() {
        // One child is added so the contact form has a second traveller row to fill.
        val checkout = toCheckout(children = 1)
        assertEquals(string(R.string.fragment_offer_checkout_title_contact_information_required), status(checkout, R.id.contactInformationViewGroup))
        assertEquals(string(R.string.fragment_offer_checkout_title_additional_information_required), status(checkout, R.id.additionalInformationViewGroup))

        checkout.find<View>(R.id.checkOutViewGroup).performClick()
        assertEquals(string(R.string.fragment_offer_checkout_error_field_validation_must_be_filled), dialogMessage())
        // No payment page is started while a section is missing.
        assertNull(shadowOf(offerActivity.get()).nextStartedActivity)
    }

    @Test
    fun contactDetails_aBadEmailIsRefused_savedDetailsShowInCheckout_aNewPhoneGoesOnTheProfile() {
        toCheckout(children = 1).find<View>(R.id.contactInformationViewGroup).performClick()
        val form = shown<OfferContactDetailsFormFragment>()
        val (lead, child) = rows(form, R.id.travellerRecyclerView, 2)
        // An address without a domain sets the format error on the field's layout.
        type(lead, R.id.emailTextInput, "aisha@")
        assertEquals(string(R.string.user_profile_form_error_invalid_email_format), lead.findViewById<TextInputLayout>(R.id.emailInputLayout).error)
        menu(form)
        // The toolbar action is refused while the email is bad: the form stays visible.
        assertTrue(form.isVisible)

        type(lead, R.id.emailTextInput, "aisha.r@example.com")
        type(lead, R.id.phoneNumberTextInput, "+60198765432")
        type(child, R.id.firstNameTextInput, "Nur")
        type(child, R.id.lastNameTextInput, "Rahman")
        menu(form)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        // A phone number that differs from the profile's makes the form ask whether to update the
        // profile.
        assertEquals(string(R.string.fragment_offer_contact_details_form_title_dialog_update_profile_phone_number), shadowOf(ask).message)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Accepting the update returns to the checkout, whose contact section now shows as filled.
        val checkout = shown<OfferCheckoutFragment>()
        assertEquals(string(R.string.fragment_offer_checkout_title_contact_information), status(checkout, R.id.contactInformationViewGroup))
        assertEquals("aisha.r@example.com", OrderItemDataController.getOrderItems().single().contactDetail?.email)

        // The backend keeps the new number on her profile: a new log in reads it back.
        UserProfileDataController.resetController()
        assertNull(logIn("aisha@example.com", "aisha-pass-1"))
        // The profiles were reset before this login, so the number is read from the server's
        // answer.
        assertEquals("+60198765432", VidiAccountController.userProfile?.phoneNumber)
    }

    @Test
    fun aProfileUpdateTheServerRefusesLeavesTheFormUsable() {
        toCheckout().find<View>(R.id.contactInformationViewGroup).performClick()
        val form = shown<OfferContactDetailsFormFragment>()
        // Without children the form has only the lead traveller row.
        type(rows(form, R.id.travellerRecyclerView, 1)[0], R.id.phoneNumberTextInput, "+60198765432")
        menu(form)
        // The session is dropped between the question and the answer, so the profile update fails.
        BackendServer.start().reset() // her session has expired on the server
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Invalid or expired session", dialogMessage())
        // No progress dialog may still show after the error, or the form would stay blocked.
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
    }

    @Test
    fun bookingQuestionsAndPickupAreAnsweredAndKeptOnTheOrderItem() {
        // answerQuestions fills every question and returns to the checkout.
        val checkout = answerQuestions(toCheckout())
        assertEquals(string(R.string.fragment_offer_checkout_title_additional_information), status(checkout, R.id.additionalInformationViewGroup))
        val item = OrderItemDataController.getOrderItems().single()
        assertEquals("Answer to Pickup location", item.pickUpLocation)
        // Pickup is kept in its own field; the other answers are keyed by question id, 1 and 2.
        assertEquals(mapOf(1 to "Answer to Hotel name for pickup", 2 to "Answer to Dietary requirements"), item.bookingQuestionAnswers)
    }

    @Test
    fun promoCode_anUnknownCodeIsRefused_aKnownOneDiscounts_theBigMemberIdIsKept() {
        toCheckout().find<View>(R.id.promoCodeViewGroup).performClick()
        val coupon = shown<OfferCouponFragment>()
        val layout = coupon.find<TextInputLayout>(R.id.promoCodeInputLayout)
        type(coupon.requireView(), R.id.promoCodeTextInput, "NOPE")
        coupon.find<View>(R.id.promoCodeButton).performClick()
        // The code is checked with the server, so the error is waited for.
        until { layout.error != null }
        assertEquals(string(R.string.fragment_offer_coupon_error_invalid_code), layout.error)

        // After the refused code the same button clears it, so a new code can be typed.
        coupon.find<View>(R.id.promoCodeButton).performClick() // Remove
        type(coupon.requireView(), R.id.promoCodeTextInput, "WELCOME10")
        coupon.find<View>(R.id.promoCodeButton).performClick()
        // The applied hint marks the code as accepted.
        until { layout.hint == string(R.string.fragment_offer_coupon_hint_applied) }
        type(coupon.requireView(), R.id.bigMemberIdTextInput, "BIG-0042")
        // Back from the coupon screen returns to the checkout.
        offerActivity.get().onBackPressed()

        val checkout = shown<OfferCheckoutFragment>()
        assertEquals("- US$ 4.5", checkout.find<TextView>(R.id.discountTextView).text)
        // A discount of 4.5 on 45 leaves a total of 40.5.
        assertEquals("US$ 40.5", checkout.find<TextView>(R.id.totalPriceTextView).text)
        until { ShadowDialog.getLatestDialog()?.isShowing != true } // the profile update, with no error after it
        // The member id typed on the coupon screen ends up on the user's profile.
        assertEquals("BIG-0042", VidiAccountController.userProfile?.bigId)
    }

    @Test
    fun leavingWhileACodeIsCheckedIsSafe_andAScreenRestoredWithoutItsOrderCloses() {
        toCheckout().find<View>(R.id.promoCodeViewGroup).performClick()
        val coupon = shown<OfferCouponFragment>()
        type(coupon.requireView(), R.id.promoCodeTextInput, "WELCOME10")
        coupon.find<View>(R.id.promoCodeButton).performClick()
        // Back is pressed while the code is still being checked.
        offerActivity.get().onBackPressed()
        // The answer still reaches the order after the coupon screen is gone.
        until { OrderItemDataController.getOrderItems().single().order?.couponRedemption != null }

        shown<OfferCheckoutFragment>().find<View>(R.id.promoCodeViewGroup).performClick()
        shown<OfferCouponFragment>()
        (OrderItemDataController.getOrderItems() as MutableList).clear() // the process is gone, and the order items it held with it
        // Recreated with no order items held, the screen is expected to finish.
        offerActivity.recreate()
        assertTrue(offerActivity.get().isFinishing)
    }

    @Test
    fun pay_theUnpaidAnswerIsRefused_anAuthorisedOneShowsTheSuccessScreen() {
        val checkout = answerQuestions(toCheckout())
        // The first attempt runs with the REFUSED answer, so the refusal dialog is expected.
        checkout.find<View>(R.id.checkOutViewGroup).performClick()
        returnFromPaymentPage()
        assertEquals(string(R.string.activity_offer_error_payment_refused), dialogMessage())

        // With AUTHORIZED the next return from the payment page succeeds.
        PaymentHandler.answer = PaymentResultCode.AUTHORIZED
        checkout.find<View>(R.id.checkOutViewGroup).performClick()
        returnFromPaymentPage()
        // On success OfferActivity finishes and starts a new one, which becomes offerActivity so
        // that shown looks in it.
        assertTrue(offerActivity.get().isFinishing)
        offerActivity = start(shadowOf(offerActivity.get()).nextStartedActivity)
        assertTrue(shown<OfferPaymentSuccessFragment>().requireView().texts().contains(string(R.string.fragment_offer_payment_success_title)))
    }

    // The booking flow as a shopper goes through it.

    /** As the montage player's swipe-up does: OfferActivity for the location of video [videoId] near Kuala Lumpur. */
    private fun openFromMontage(videoId: Int): Fragment {
        var videos: List<Video>? = null
        val centre = Location("Kuala Lumpur", 0).apply { latitude = 3.139; longitude = 101.6869 }
        VideoDataController.loadVideos(app, location = centre, distance = 20f, listener = loaded { videos = it })
        awaitMain { videos != null }
        // first throws NoSuchElementException if the load did not include this id.
        val video = videos!!.first { it.id == videoId }
        // The video must carry offers, or the location's screen has nothing to book.
        assertFalse(video.offers.isNullOrEmpty())
        // Launched by location id; depending on that location's offers it opens either the list or
        // the detail, so both are accepted.
        offerActivity = start(OfferActivity.newLaunchIntent(app, locationId = video.locationId))
        return shownFragment { it is OffersListFragment || it is OfferDetailFragment }
    }

    private fun start(intent: Intent) = startScreen(OfferActivity::class.java, intent)

    /**
     * The detail counts as loaded once its loading animation view is GONE.
     */
    private fun loaded(detail: OfferDetailFragment) = detail.apply { until { find<View>(R.id.loadingFadeAnimationView).visibility == View.GONE } }

    /** The Twin Towers' single offer (the KL city tour), Book now. */
    private fun bookNow(): OfferDatePickerFragment {
        // Video 1's location opens straight on its only offer's detail.
        loaded(openFromMontage(videoId = 1) as OfferDetailFragment).find<View>(R.id.bookNowButton).performClick()
        return shown()
    }

    private fun pickTomorrowsAdultBand(picker: OfferDatePickerFragment): OfferTripDetailsFragment {
        // The calendar is moved to tomorrow's month first, since dayCell searches only the month
        // in view.
        picker.find<MaterialCalendarView>(R.id.calendarView).currentDate = tomorrow()
        dayCell(picker, tomorrow()).performClick()
        rows(picker, R.id.adultAgeBandsRecyclerView, 1)[0].performClick() // "Adult" of the shared tour
        return shown()
    }

    private fun toCheckout(children: Int = 0): OfferCheckoutFragment {
        val trip = pickTomorrowsAdultBand(bookNow())
        // Each repetition adds one traveller on row 1, the child band.
        repeat(children) { rows(trip, R.id.ageBandsRecyclerView, 2)[1].findViewById<View>(R.id.editableStepperAddButton).performClick() }
        trip.find<View>(R.id.nextButton).performClick()
        return shown()
    }

    private fun answerQuestions(checkout: OfferCheckoutFragment): OfferCheckoutFragment {
        checkout.find<View>(R.id.additionalInformationViewGroup).performClick()
        val questions = shown<OfferBookingQuestionsFragment>()
        rows(questions, R.id.bookingQuestionsRecyclerView, 3).forEach {
            // Each answer is "Answer to " plus the question's hint, e.g. "Answer to Pickup
            // location".
            it.findViewById<EditText>(R.id.answerTextInput).setText("Answer to " + it.findViewById<TextInputLayout>(R.id.answerInputLayout).hint)
        }
        // The toolbar action saves the answers and returns to the checkout.
        menu(questions)
        return shown()
    }

    /** The payment page answers at the app's return URL (vidi://checkout), which reaches OfferActivity.onNewIntent. */
    private fun returnFromPaymentPage() {
        var redirect: Intent? = null
        // The payment page is started only once the order is ready, so its intent is waited for.
        until { redirect = shadowOf(offerActivity.get()).nextStartedActivity; redirect != null }
        // The query string is cut off before the URL is compared.
        assertEquals("vidi://checkout", redirect!!.data.toString().substringBefore('?'))
        // newIntent hands the redirect to the running OfferActivity.
        offerActivity.newIntent(redirect)
        // Either an error dialog or the activity finishing ends the wait.
        until { ShadowDialog.getLatestDialog()?.isShowing == true || offerActivity.get().isFinishing }
    }

    // Small helpers.

    /** Runs the main looper, its clock moving on (layout, animations, delayed posts), until [done] holds. */
    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "not reached within 15 s" }
            // Each turn moves the looper clock 50 ms, so delayed posts and animations advance.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
            // The short real sleep lets background threads, such as the network's, hand their
            // answers to the looper.
            Thread.sleep(5)
        }
    }

    private fun shownFragment(which: (Fragment) -> Boolean): Fragment {
        var found: Fragment? = null
        // Only visible fragments count, so one kept in the back stack under the current screen is
        // passed over.
        until { found = offerActivity.get().supportFragmentManager.fragments.firstOrNull { it.isVisible && which(it) }; found != null }
        return found!!
    }

    /**
     * The cast holds because only fragments of type F pass the test.
     */
    private inline fun <reified F : Fragment> shown(): F = shownFragment { it is F } as F

    /**
     * view!! throws if the fragment has no view yet or any more.
     */
    private fun <V : View> Fragment.find(id: Int): V = view!!.findViewById(id)

    /** The first [count] rows of a list, once laid out. */
    private fun rows(fragment: Fragment, listId: Int, count: Int): List<View> {
        val list = fragment.find<RecyclerView>(listId)
        // childCount counts laid-out rows only; the tall screen set by @Config lets all the needed
        // rows be laid out.
        until { list.childCount >= count }
        return (0 until count).map { list.getChildAt(it) }
    }

    /**
     * Hidden views and all their children add nothing; groups are walked depth-first in child
     * order.
     */
    private fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        // Views that are neither TextView nor ViewGroup add nothing.
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Types into a field as a user does: focused first. */
    private fun type(parent: View, id: Int, text: String) = parent.findViewById<EditText>(id).run { requestFocus(); setText(text) }

    /** Taps the screen's only action in its toolbar. */
    private fun menu(fragment: Fragment) {
        val toolbar = fragment.find<Toolbar>(R.id.toolbar)
        until { toolbar.menu.size() > 0 }
        // Waits until the menu is inflated, then runs the item with id 0; the 100 ms idle lets
        // what the action posts run.
        toolbar.menu.performIdentifierAction(0, 0)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun status(checkout: OfferCheckoutFragment, section: Int) =
            checkout.find<View>(section).findViewById<TextView>(R.id.statusTitleTextView).text.toString()

    private fun dialogMessage(): String {
        // Waits for an AlertDialog in particular, since other dialogs such as a progress one may
        // show first.
        until { ShadowDialog.getLatestDialog() is AlertDialog }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    private fun string(id: Int) = app.getString(id)

    /**
     * Tomorrow by the test machine's calendar, so the picked date changes from day to day.
     */
    private fun tomorrow(): CalendarDay = CalendarDay.from(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) })

    /** The day cell (the library's package-private DayView) of [day] in the month the calendar shows. */
    private fun dayCell(picker: OfferDatePickerFragment, day: CalendarDay): View {
        // all returns the view followed by every descendant, depth-first.
        fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())
        val pager = all(picker.find(R.id.calendarView)).filterIsInstance<ViewPager>().first()
        var cell: View? = null
        until {
            cell = all(pager).firstOrNull {
                // A cell belongs to the month in view when its parent's left edge equals the
                // pager's scrollX; its date is read through getDate by reflection, since DayView
                // is package-private.
                it.javaClass.simpleName == "DayView" && (it.parent as View).left == pager.scrollX &&
                        it.javaClass.getMethod("getDate").apply { isAccessible = true }.invoke(it) == day
            }
            // The cells may not be laid out yet, so the search repeats until one matches.
            cell != null
        }
        return cell!!
    }
}
