/*
 * Walks the app's account screens end to end under Robolectric against the backend prepared by
 * setUpVidiData. Most tests start from LocationNavigationActivity on its profile tab. follow
 * starts whatever intent the previous screen launched, and the extension helpers at the end each
 * idle the main looper after acting, so posted work and dialogs settle before assertions. Backend
 * answers are awaited through awaitMain conditions or answered blocks. A null from logIn is what
 * each test asserts before relying on a session.
 */
package com.melvonix.android.vidi

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.melvonix.android.framework.authenticate.AuthUser
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.framework.ui.country.CountryCodesActivity
import com.melvonix.android.framework.ui.web.WebViewActivity
import com.melvonix.android.framework.volley.RequestBuilder
import backend.BackendServer
import com.melvonix.android.vidi.auth.AuthenticationActivity
import com.melvonix.android.vidi.common.VidiWebActivity
import com.melvonix.android.vidi.currency.CurrencyListFragment
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.answered
import com.melvonix.android.vidi.data.awaitMain
import com.melvonix.android.vidi.data.controller.OfferDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.extension.InstallationKeys
import com.melvonix.android.vidi.data.extension.setSelectedLocation
import com.melvonix.android.vidi.data.loaded
import com.melvonix.android.vidi.data.logIn
import com.melvonix.android.vidi.data.model.Offer
import com.melvonix.android.vidi.data.profileTab
import com.melvonix.android.vidi.data.setUpVidiData
import com.melvonix.android.vidi.referral.ReferralActivity
import com.melvonix.android.vidi.settings.SettingsActivity
import com.melvonix.android.vidi.userprofile.ChangePasswordActivity
import com.melvonix.android.vidi.userprofile.UserProfileActivity
import com.melvonix.android.vidi.userprofile.UserProfileDetailFragment
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The account screens, each from the profile tab of the main screen. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AccountScreensTest {

    /**
     * Set in setUp and used for strings, installation data, the package manager and permission
     * grants.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        // setUpVidiData returns the Application that every helper below works against.
        app = setUpVidiData()
        // Where startup leaves a new install; the main screen's browse tab reads it.
        Installation.current(app).setSelectedLocation(app, LatLng(3.139, 101.6869))
    }

    @Test
    fun logInFromTheProfileTab() {
        val main = profileTab()
        val auth = follow(main, AuthenticationActivity::class.java)
        // The landing screen reveals the log-in form only after this button is tapped.
        auth.click(R.id.landingLoginButton)
        // An empty submit is stopped on the client with the required-field message, which names
        // the email hint in lower case.
        auth.click(R.id.loginButton)
        assertEquals(str(R.string.message_error_login_required_field, str(R.string.hint_email).lowercase()), auth.error(R.id.emailInputLayout))
        auth.type(R.id.emailTextInput, "aisha.example.com")
        auth.click(R.id.loginButton)
        assertEquals(str(R.string.message_error_invalid_email_format), auth.error(R.id.emailInputLayout))

        auth.type(R.id.emailTextInput, "aisha@example.com")
        auth.type(R.id.passwordTextInput, "not-her-password")
        auth.click(R.id.loginButton)
        // A wrong password goes to the backend, and its message arrives as the text of a dialog.
        awaitMain { dialogText() != null }
        assertEquals("Invalid email or password", dialogText())

        auth.type(R.id.passwordTextInput, "aisha-pass-1")
        auth.click(R.id.loginButton)
        awaitMain { auth.isFinishing }
        // The auth screen's result is handed back to the main screen by hand with receiveResult,
        // after which the profile tab shows UserProfileDetailFragment.
        shadowOf(main).receiveResult(auth.intent, shadowOf(auth).resultCode, null)
        idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is UserProfileDetailFragment })
    }

    @Test
    fun resetPassword() {
        val auth = follow(profileTab(), AuthenticationActivity::class.java)
        auth.click(R.id.landingLoginButton)
        auth.click(R.id.resetPasswordButton)
        // The reset form is an AlertDialog whose email field is found by id; the test ends once
        // the latest dialog shows the success message.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.emailTextInput).setText("ben@example.com")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { dialogText() == str(R.string.message_reset_password_success) }
    }

    @Test
    fun signUp() {
        val auth = follow(profileTab(), AuthenticationActivity::class.java)
        auth.click(R.id.landingSignUpButton)
        // An empty submit fails first on the first name field.
        auth.click(R.id.signUpButton)
        assertEquals(str(R.string.message_error_sign_up_required_field, str(R.string.hint_first_name).lowercase()), auth.error(R.id.firstNameInputLayout))

        auth.type(R.id.firstNameTextInput, "Dara")
        auth.type(R.id.lastNameTextInput, "Tan")
        // This email already belongs to another account, so the backend's refusal message is shown
        // in a dialog.
        auth.type(R.id.emailTextInput, "aisha@example.com")
        auth.type(R.id.passwordTextInput, "dara-pass-4")
        auth.click(R.id.signUpButton)
        awaitMain { dialogText() != null }
        assertEquals("Email has already been taken", dialogText())

        auth.type(R.id.emailTextInput, "dara@example.com")
        auth.click(R.id.signUpButton)
        awaitMain { auth.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        // Success both finishes with RESULT_OK and leaves the new account as
        // VidiAccountController's userProfile.
        assertEquals("dara@example.com", VidiAccountController.userProfile?.email)
    }

    @Test
    fun ownProfile() {
        // One favourite video id is stored on the installation before the screen opens; the second
        // tab's count of 1 and its one listed video depend on it.
        Installation.current(app).put(app, InstallationKeys.FAVOURITE_VIDEO_IDS, JSONArray().put(3))
        val main = aishasProfileTab()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        // Reads the number in a tab's custom view. A missing view turns into the string null
        // through toString, which then fails the comparison.
        fun count(tab: Int) = tabs.getTabAt(tab)?.customView?.findViewById<TextView>(R.id.sizeTextView)?.text.toString()
        assertTrue(main.texts().contains("Aisha Rahman"))
        assertEquals("3", count(0))
        assertEquals("1", count(1))
        // Points arrive after the screen opens, so the text is awaited before it is compared with
        // the string formatted for 0.
        awaitMain { main.findViewById<TextView>(R.id.pointsTextView).text.isNotEmpty() }
        assertEquals(str(R.string.fragment_user_profile_detail_title_points, 0), main.findViewById<TextView>(R.id.pointsTextView).text)

        /** Taps the tab; the number of videos that the page shown then lists. */
        fun tapTab(tab: Int): Int {
            (tabs.getTabAt(tab)!!.customView!!.parent as View).performClick()
            // The pages live in the profile fragment's child fragment manager; the page on screen
            // is taken as the one with isMenuVisible set.
            val pages = main.supportFragmentManager.fragments.first { it is UserProfileDetailFragment }.childFragmentManager
            val list = pages.fragments.first { it.isMenuVisible }.view!!.findViewById<RecyclerView>(R.id.videosRecyclerView)
            // Waits until the shown page's list has items, then returns how many.
            awaitMain { list.adapter!!.itemCount > 0 }
            return list.adapter!!.itemCount
        }
        assertEquals(1, tapTab(1)) // her one like
        assertEquals(3, tapTab(0)) // her three videos
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the README's start draws
    fun changeProfilePicture() {
        val main = aishasProfileTab()
        val before = VidiAccountController.userProfile!!.profilePicture
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Capture" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)

        pickPhotoSource(main, 0)
        // The camera permission is asked for first; granting it opens the camera.
        val request = shadowOf(main).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The permission result is delivered by hand with the request's own code, as the system
        // would after the user grants it.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val capture = shadowOf(main).nextStartedActivityForResult.intent
        // EXTRA_OUTPUT holds the uri the app wants the photo written to, which the test then fills
        // with a small JPEG.
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        // The camera app writes the photo to the address it was given.
        app.contentResolver.openOutputStream(photo)!!.use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result carries no data, so the app has to read the photo from the uri it passed out.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)

        // The upload counts as done once the profile's picture value differs from the one read
        // before.
        awaitMain { VidiAccountController.userProfile?.profilePicture != before }
        assertTrue(VidiAccountController.userProfile!!.profilePicture!!.contains("/avatars/1-"))
    }

    @Test
    fun aGalleryResultWithoutAPictureShowsTheGalleryError() {
        val main = aishasProfileTab()
        // Granting storage first means no permission request comes between the choice and the
        // gallery intent.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        pickPhotoSource(main, 1)
        val gallery = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, gallery.action)
        // An OK result with an empty Intent carries no picture uri, which the screen reports in an
        // error dialog.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, Intent())
        idle()
        assertEquals(str(R.string.fragment_user_profile_detail_dialog_message_error_gallery), dialogText())
    }

    @Test
    fun settings() {
        val settings = openSettings(aishasProfileTab())
        // nextStartedActivity takes the latest started intent off the shadow's queue, so each
        // check below reads only the row just clicked.
        settings.click(R.id.editProfileViewGroup)
        val edit = shadowOf(settings).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name to Intent.ACTION_EDIT, edit.component?.className to edit.action)
        settings.click(R.id.referFriendViewGroup)
        assertEquals(ReferralActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        settings.click(R.id.termsViewGroup)
        // Terms and FAQ both open the framework WebViewActivity, told apart by the url extra.
        assertEquals(str(R.string.url_terms), follow(settings, WebViewActivity::class.java).intent.getStringExtra("WebViewActivity.url"))
        settings.click(R.id.faqViewGroup)
        assertEquals(str(R.string.url_faq), follow(settings, WebViewActivity::class.java).intent.getStringExtra("WebViewActivity.url"))
        settings.click(R.id.changeCurrencyViewGroup)
        // The currency list opens inside settings as a fragment in routingContainer, not as a new
        // activity.
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.routingContainer) is CurrencyListFragment)
    }

    @Test
    fun editProfile() {
        val form = editProfileForm(aishasProfileTab())
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.showDebugInfoViewGroup).visibility)
        // Save checks the email format first and shows only that error; once the email is fixed,
        // the website format error shows.
        form.type(R.id.emailEditText, "aisha.example.com")
        form.menu(R.string.user_profile_form_button_save)
        assertEquals(str(R.string.user_profile_form_error_invalid_email_format), form.error(R.id.emailTextInputLayout))
        form.type(R.id.emailEditText, "aisha@example.com")
        form.type(R.id.websiteEditText, "not a site")
        form.menu(R.string.user_profile_form_button_save)
        assertEquals(str(R.string.user_profile_form_error_invalid_web_format), form.error(R.id.websiteTextInputLayout))

        // The country code field opens CountryCodesActivity, whose result is handed back to the
        // form by hand.
        form.click(R.id.countryCodeEditInput)
        val codes = follow(form, CountryCodesActivity::class.java)
        codes.type(com.melvonix.android.framework.R.id.searchEditText, "+62")
        // The first row under the +62 search is clicked; its click sets the result intent that the
        // form then receives.
        codes.findViewById<RecyclerView>(com.melvonix.android.framework.R.id.countriesRecyclerView).getChildAt(0).performClick()
        shadowOf(form).receiveResult(codes.intent, shadowOf(codes).resultCode, shadowOf(codes).resultIntent)
        form.type(R.id.bioEditText, "Satay every night.")
        form.type(R.id.websiteEditText, "aisha.example.org")
        form.menu(R.string.user_profile_form_button_save)
        awaitMain { form.isFinishing }

        // The values come back from the backend (a new log in) into a freshly opened form.
        UserProfileDataController.resetController()
        assertNull(logIn("aisha@example.com", "aisha-pass-1"))
        // The form is rebuilt from the earlier intent, so it shows the freshly loaded profile.
        val again = Robolectric.buildActivity(UserProfileActivity::class.java, form.intent).setup().get()
        assertEquals(listOf("Satay every night.", "http://aisha.example.org", "+62"),
            listOf(R.id.bioEditText, R.id.websiteEditText, R.id.countryCodeEditInput).map { again.findViewById<EditText>(it).text.toString() })
    }

    @Test
    fun changePassword() {
        val form = editProfileForm(aishasProfileTab())
        form.click(R.id.changePasswordButton)
        val change = follow(form, ChangePasswordActivity::class.java)
        change.type(R.id.newPasswordTextInput, "aisha-pass-9")
        // A mismatched confirmation is caught locally and shown on the confirm field, with no
        // request sent.
        change.type(R.id.confirmPasswordTextInput, "aisha-pass-8")
        change.menu(R.string.change_password_button_save)
        assertEquals(str(R.string.change_password_error_password_mismatch), change.error(R.id.confirmPasswordInputLayout))

        change.type(R.id.confirmPasswordTextInput, "aisha-pass-9")
        change.menu(R.string.change_password_button_save)
        awaitMain { dialogText() == str(R.string.change_password_message_password_updated) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // RESULT_OK is checked only after the success dialog's positive button has been tapped and
        // the looper idled.
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        // Logging in with the new password shows the backend stored it.
        assertNull(logIn("aisha@example.com", "aisha-pass-9"))
    }

    @Test
    fun leavingBeforeThePasswordChangeAnswersIsSafe() {
        val form = editProfileForm(aishasProfileTab())
        form.click(R.id.changePasswordButton)
        // The controller is kept rather than only the activity, so the screen can be paused,
        // stopped and destroyed while the request is out.
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java, shadowOf(form).nextStartedActivity).setup()
        change.get().type(R.id.newPasswordTextInput, "aisha-pass-9")
        change.get().type(R.id.confirmPasswordTextInput, "aisha-pass-9")
        // Save and teardown sit in one block. The new password works afterwards, so the request
        // was not lost with the screen.
        answered {
            change.get().menu(R.string.change_password_button_save)
            change.pause().stop().destroy()
        }
        assertNull(logIn("aisha@example.com", "aisha-pass-9"))
    }

    @Test
    fun logOut() {
        val main = aishasProfileTab()
        // An earlier main screen on the profile tab, since destroyed (a rotation): the logout no longer reaches it.
        val earlier = Robolectric.buildActivity(LocationNavigationActivity::class.java).setup()
        val earlierNavigation = earlier.get().findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        earlierNavigation.selectedItemId = R.id.navigation_profile
        earlier.pause().stop().destroy()
        val form = editProfileForm(main)
        // The token is kept to show later that the backend no longer accepts it.
        val token = AuthUser.current().session.token
        form.click(R.id.logoutButton)
        // Logout asks for confirmation in an AlertDialog before anything is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { AuthUser.current().session == null }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)

        var expired: VidiError? = null
        // Loading a session with the old token must come back as UNAUTHORISED.
        VidiRestClient.shared(app).loadCurrentSession(token, object : VidiRestClient.SimpleRequestListener {
            override fun onComplete(error: VidiError?) { expired = error }
        })
        awaitMain { expired != null }
        assertEquals(VidiError.ErrorType.UNAUTHORISED, expired!!.errorType)

        val navigation = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // The live main screen moves back to the location tab, while the destroyed one keeps the
        // profile item selected.
        assertEquals(R.id.navigation_location, navigation.selectedItemId)
        assertEquals(R.id.navigation_profile, earlierNavigation.selectedItemId)
        // Picking the profile tab again while logged out starts AuthenticationActivity.
        navigation.selectedItemId = R.id.navigation_profile
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun changeCurrency() {
        val settings = currencies()
        // Tapping the ringgit row sends the change; the progress view going to GONE marks its end.
        ringgit(settings).performClick()
        awaitMain { settings.findViewById<View>(R.id.loadingProgressView).visibility == View.GONE }

        UserProfileDataController.resetController()
        // A fresh log in reloads the profile from the backend, which must now hold MYR.
        assertNull(logIn("aisha@example.com", "aisha-pass-1"))
        assertEquals("MYR", VidiAccountController.userProfile?.currencyCode)
        var offers: List<Offer>? = null
        // Offer prices come back in the chosen currency, with the code in lower case.
        OfferDataController.loadOffers(app, RequestBuilder.CachePolicy.IGNORE_CACHE, id = 1, listener = loaded<Offer> { offers = it })
        awaitMain { offers != null }
        assertEquals("myr", offers!!.single().price?.currencyIsoCode)
    }

    @Test
    fun aCurrencyChangeTheServerRefusesIsNotKept_leavingWhileOneRunsIsSafe() {
        val settings = currencies()

        BackendServer.start().reset() // her session has expired on the server
        // The refused change shows the server's message and leaves the currency at USD.
        answered { ringgit(settings).performClick() }
        assertEquals("Invalid or expired session", dialogText())
        assertEquals("USD", VidiAccountController.userProfile?.currencyCode)

        assertNull(logIn("aisha@example.com", "aisha-pass-1"))
        // Leaving settings with back while the second change is running still lets it complete and
        // be kept.
        answered {
            ringgit(settings).performClick()
            settings.onBackPressed()
        }
        assertEquals("MYR", VidiAccountController.userProfile?.currencyCode)
    }

    @Test
    fun webPages() {
        val auth = follow(profileTab(), AuthenticationActivity::class.java)
        auth.click(R.id.landingSignUpButton)
        // Terms opens the framework WebViewActivity with the terms title on its toolbar and the
        // terms url loaded.
        auth.click(R.id.viewTermsButton)
        val web = follow(auth, WebViewActivity::class.java)
        assertEquals(str(R.string.title_terms_and_conditions), web.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(str(R.string.url_terms), shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // VidiWebActivity is opened with a session, whose token is set as the api-key cookie for
        // the page.
        assertNull(logIn("ben@example.com", "ben-pass-2"))
        val page = "https://www.backend.example/offers/1?"
        val vidiWeb = Robolectric.buildActivity(VidiWebActivity::class.java, VidiWebActivity.newLaunchIntent(app, page)).setup().get()
        assertTrue(CookieManager.getInstance().getCookie(page).contains("api-key=${AuthUser.current().session.token}"))
        // A url ending in ? gets the two utm parameters appended straight after it.
        assertEquals(page + "utm_source=app&utm_medium=booknow_cta", shadowOf(vidiWeb.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // Urls with no query, or with one already, are expected to match what Uri.Builder's
        // appendQueryParameter gives for the same two parameters.
        for (plain in listOf("https://www.backend.example/offers/1", "https://www.backend.example/offers?id=1")) {
            val plainWeb = Robolectric.buildActivity(VidiWebActivity::class.java, VidiWebActivity.newLaunchIntent(app, plain)).setup().get()
            assertEquals(Uri.parse(plain).buildUpon().appendQueryParameter("utm_source", "app").appendQueryParameter("utm_medium", "booknow_cta").toString(),
                shadowOf(plainWeb.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
    }

    // region helpers

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Formats a string resource of the app with the given arguments.
     */
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)

    /** Starts what [from] started last, as the system would, after checking its class. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // Fails the test if the screen started anything other than the expected class.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun openSettings(main: LocationNavigationActivity): SettingsActivity {
        // Settings are reached through the main screen's toolbar action titled title_edit.
        main.menu(R.string.title_edit)
        return follow(main, SettingsActivity::class.java)
    }

    /** Aisha's settings with the currency list open and its three currencies shown. */
    private fun currencies(): SettingsActivity {
        val settings = openSettings(aishasProfileTab())
        settings.click(R.id.changeCurrencyViewGroup)
        val list = settings.findViewById<RecyclerView>(R.id.currencyRecyclerView)
        // Waits for all three currency rows to be laid out before any of them is tapped.
        awaitMain { list.childCount == 3 }
        return settings
    }

    private fun ringgit(settings: SettingsActivity): View {
        val list = settings.findViewById<RecyclerView>(R.id.currencyRecyclerView)
        // The row is matched by its text; single fails if no row, or more than one, shows it.
        return (0 until list.childCount).map { list.getChildAt(it) }.single { it.texts().contains("Malaysian Ringgit") }
    }

    private fun aishasProfileTab(): LocationNavigationActivity {
        // Logs in first so the profile tab shows the account and not the auth screen.
        assertNull(logIn("aisha@example.com", "aisha-pass-1"))
        return profileTab()
    }

    /** Settings, then edit profile. */
    private fun editProfileForm(main: LocationNavigationActivity): Activity {
        val settings = openSettings(main)
        settings.click(R.id.editProfileViewGroup)
        return follow(settings, UserProfileActivity::class.java)
    }

    /** Taps the profile picture and the [which] photo source (0 camera, 1 gallery). */
    private fun pickPhotoSource(main: Activity, which: Int) {
        // The photo source dialog's list is clicked by position; idle then runs whatever the
        // choice posts.
        main.click(R.id.profilePictureImageView)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, which.toLong())
        idle()
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idling after each action runs posted work, so the next assertion sees its effects.
        idle()
    }

    private fun Activity.type(id: Int, text: String) {
        findViewById<EditText>(id).setText(text)
        idle()
    }

    /**
     * Null when the layout shows no error.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /** Chooses the toolbar action titled [title]. */
    private fun Activity.menu(title: Int) {
        // Idles first so the toolbar menu has been built before it is searched.
        idle()
        val menu = findViewById<Toolbar>(R.id.toolbar).menu
        // Matches by title text; single fails on no match or on two items with the same title.
        val item = (0 until menu.size()).map { menu.getItem(it) }.single { it.title.toString() == getString(title) }
        menu.performIdentifierAction(item.itemId, 0)
        idle()
    }

    /**
     * Text of the latest dialog's message view, or null when there is no dialog or no such view.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun Activity.texts() = window.decorView.texts()

    /**
     * Collects each TextView's text depth first in child order; views that are neither TextView
     * nor ViewGroup add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    // endregion
}
