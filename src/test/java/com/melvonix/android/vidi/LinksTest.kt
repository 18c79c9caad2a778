package com.melvonix.android.vidi

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.melvonix.android.framework.authenticate.AuthUser
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.auth.AuthenticationActivity
import com.melvonix.android.vidi.data.awaitMain
import com.melvonix.android.vidi.data.controller.MontageDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.extension.loadUserProfiles
import com.melvonix.android.vidi.data.loaded
import com.melvonix.android.vidi.data.model.UserProfile
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.extension.getSelectedLocation
import com.melvonix.android.vidi.data.extension.getSelectedLocationName
import com.melvonix.android.vidi.data.extension.setSelectedLocation
import com.melvonix.android.vidi.data.dropBranch
import com.melvonix.android.vidi.data.freshBranch
import com.melvonix.android.vidi.data.logIn
import com.melvonix.android.vidi.data.profileTab
import com.melvonix.android.vidi.data.setUpVidiData
import com.melvonix.android.vidi.montage.MontageActivity
import com.melvonix.android.vidi.offer.OfferActivity
import com.melvonix.android.vidi.referral.ReferralActivity
import com.google.android.gms.maps.model.LatLng
import io.branch.referral.Branch
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog

/** Deep links, refer a friend and the referral welcome: Branch's session answered by the replacement server. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LinksTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = setUpVidiData()
        freshBranch(app)
    }

    /** Dropped after each test, so that the next Application makes Branch's singletons again, as a new process does. */
    @After
    fun tearDown() = dropBranch()

    @Test
    fun aReferralWelcomeRestoredWithoutItsReferrerCloses() {
        // As LaunchActivity opens it for Ben's link: his profile loaded first.
        var bens: List<UserProfile>? = null
        UserProfileDataController.loadUserProfiles(app, arrayListOf(2), loaded<UserProfile> { bens = it })
        awaitMain { bens != null }
        val welcome = Robolectric.buildActivity(ReferralActivity::class.java, ReferralActivity.newLaunchIntent(app, bens!!.single().uuid)).setup()
        UserProfileDataController.resetController() // the process is gone, and the profiles it held with it
        welcome.recreate()
        assertTrue(welcome.get().isFinishing)
    }

    @Test
    fun aVideoLinkOpensThatVideosMontage() {
        val montage = launch("vidi://video/3")
        assertEquals(MontageActivity::class.java.name, montage.component?.className)
        val uuids = montage.getStringArrayListExtra("Montage.uuids")!!.map(UUID::fromString)
        assertEquals(listOf(3), MontageDataController.getMontages(uuids).flatMap { it.videos }.map { it.id })
    }

    @Test
    fun anOfferLinkOpensTheOffer() {
        val offer = launch("vidi://offer/2")
        assertEquals(OfferActivity::class.java.name, offer.component?.className)
        assertEquals(2, offer.getIntExtra("Offer.id", 0))
    }

    @Test
    fun aDestinationLinkSelectsThatPlaceOnTheMainScreen() {
        val main = launch("vidi://destination?destination_name=Bali&search_radius_meters=15000&longitude=115.1889&latitude=-8.4095")
        assertEquals(LocationNavigationActivity::class.java.name, main.component?.className)
        assertEquals(LatLng(-8.4095, 115.1889), Installation.current(app).getSelectedLocation(app))
        assertEquals("Bali", Installation.current(app).getSelectedLocationName(app))
    }

    @Test
    fun aMarketingLinkOpensItsOffer_theOfferWinningOverTheDestination() {
        val link = branchLink("marketing", JSONObject().put("offer_id", "2").put("destination_name", "Bali")
                .put("search_radius_meters", "15000").put("longitude", "115.1889").put("latitude", "-8.4095"))
        http("GET", link)   // clicked in a browser; Branch hands the click to the app's next session
        val offer = launch()
        assertEquals(OfferActivity::class.java.name, offer.component?.className)
        assertEquals(2, offer.getIntExtra("Offer.id", 0))
    }

    @Test
    fun aNonNumericIdOrAnUnknownVideoStartsAsUsual() {
        Installation.current(app).setSelectedLocation(app, LatLng(3.139, 101.6869))
        assertEquals(LocationNavigationActivity::class.java.name, launch("vidi://video/abc").component?.className)
        assertEquals(LocationNavigationActivity::class.java.name, launch("vidi://video/999").component?.className)
    }

    @Test
    fun referAFriendOpensTheShareSheetWithTheReferralLinkAndMessage() {
        val (_, text) = shareReferral("aisha@example.com", "aisha-pass-1")
        val message = app.getString(R.string.fragment_user_profile_referral_title_share_message_body, 100)
        assertTrue(text, Regex("\\Q$message\\E\nhttps://vidi\\.app\\.link/\\w+").matches(text))
    }

    @Test
    fun aReferralLinkWhileLoggedInOpensTheWelcomeScreen_whoseSignUpEarnsTheFriendAndTheReferrerPoints() {
        // Ben's phone: he shares his referral link.
        val link = shareReferral("ben@example.com", "ben-pass-2").second.substringAfterLast('\n')
        val bensPhone = branchState().all.toMap()

        // Aisha's phone, a new install: she opens Ben's link and signs her friend Dara up through the welcome.
        phone(emptyMap<String, Any>())
        logIn("aisha@example.com", "aisha-pass-1")
        http("GET", link)
        val opened = launch()
        assertEquals(ReferralActivity::class.java.name, opened.component?.className)
        val welcome = Robolectric.buildActivity(ReferralActivity::class.java, opened).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(welcome.findViewById<TextView>(R.id.titleTextView).text.contains("Ben Lim"))
        welcome.findViewById<View>(R.id.signUpButton).performClick()
        val signUp = shadowOf(welcome).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, signUp.component?.className)
        assertTrue(signUp.getBooleanExtra("AuthenticationActivity.showSignUp", false))
        val auth = Robolectric.buildActivity(AuthenticationActivity::class.java, signUp).setup().get()
        mapOf(R.id.firstNameTextInput to "Dara", R.id.lastNameTextInput to "Tan", R.id.emailTextInput to "dara@example.com",
                R.id.passwordTextInput to "dara-pass-4").forEach { (id, text) -> auth.findViewById<EditText>(id).setText(text) }
        auth.findViewById<View>(R.id.signUpButton).performClick()
        await { auth.isFinishing }
        val hundred = app.getString(R.string.fragment_user_profile_detail_title_points, 100)
        assertEquals(hundred, profilePoints())   // Dara's

        // Back on Ben's phone, his profile shows the points that her sign-up earned him.
        phone(bensPhone)
        logIn("ben@example.com", "ben-pass-2")
        assertEquals(hundred, profilePoints())
    }

    @Test
    fun aReferralLinkToAnUnknownUserOrALinkWithoutWindowFocusStartsAsUsual() {
        Installation.current(app).setSelectedLocation(app, LatLng(3.139, 101.6869))
        logIn("aisha@example.com", "aisha-pass-1")
        http("GET", branchLink("referral", JSONObject().put("user_id", "999")))
        assertEquals(LocationNavigationActivity::class.java.name, launch().component?.className)

        // A link answered before the window has focus (a dialog over it, the screen turning off).
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("vidi://offer/2")))
                .create().start().postCreate(null).resume().get()
        await { shadowOf(launch).peekNextStartedActivity() != null }
        assertEquals(LocationNavigationActivity::class.java.name, shadowOf(launch).nextStartedActivity.component?.className)
    }

    @Test
    fun aReferralLinkWhileLoggedOutOrWithoutItsUserIsIgnored() {
        Installation.current(app).setSelectedLocation(app, LatLng(3.139, 101.6869))
        http("GET", branchLink("referral", JSONObject().put("user_id", "2")))
        assertEquals(LocationNavigationActivity::class.java.name, launch().component?.className)

        // Another phone, logged in: a referral link that names no user.
        phone(emptyMap<String, Any>())
        logIn("aisha@example.com", "aisha-pass-1")
        http("GET", branchLink("referral", JSONObject()))
        assertEquals(LocationNavigationActivity::class.java.name, launch().component?.className)
    }

    /**
     * Starts the app as the launcher (no link) or a link does. On a phone the window has focus before Branch's answer
     * arrives; here the window is focused before the resume that lets Branch's request go.
     */
    private fun start(link: String? = null) = Robolectric.buildActivity(LaunchActivity::class.java,
            Intent(if (link == null) Intent.ACTION_MAIN else Intent.ACTION_VIEW, link?.let(Uri::parse)))
            .create().start().postCreate(null).visible().windowFocusChanged(true).resume().get()

    /** The screen the start opens. */
    private fun launch(link: String? = null): Intent {
        val launch = start(link)
        var next: Intent? = null
        await { shadowOf(launch).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** Logged in, "refer a friend" shared through a messaging app: the screen and the text it shared. */
    private fun shareReferral(email: String, password: String): Pair<ActivityController<ReferralActivity>, String> {
        logIn(email, password)
        val chat = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.chat"; name = "com.example.chat.Share" }
            nonLocalizedLabel = "Chat"
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), chat)
        val referral = Robolectric.buildActivity(ReferralActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        referral.get().findViewById<View>(R.id.shareButton).performClick()

        val list = listIn(ShadowDialog.getLatestDialog().window!!.decorView)!!
        val position = (0 until list.adapter.count).first { (list.adapter.getView(it, null, list).tag as? ResolveInfo)?.activityInfo?.packageName == "com.example.chat" }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        var shared: Intent? = null
        await { shadowOf(referral.get()).nextStartedActivity?.also { shared = it } != null }
        assertEquals(Intent.ACTION_SEND, shared!!.action)
        return referral to shared!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /** Branch's state on this phone (its identity above all). */
    private fun branchState() = app.getSharedPreferences("branch_referral_shared_pref", Context.MODE_PRIVATE)

    /** Another phone, or back to one: Branch's state made [state], its queue empty, and Branch started on it. */
    private fun phone(state: Map<String, *>) {
        dropBranch()
        app.getSharedPreferences("BNC_Server_Request_Queue", Context.MODE_PRIVATE).edit().clear().commit()
        branchState().edit().clear().apply {
            state.forEach { (key, value) ->
                when (value) {
                    is String -> putString(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Boolean -> putBoolean(key, value)
                    is Float -> putFloat(key, value)
                }
            }
        }.commit()
        freshBranch(app)
    }

    /** The points text of the signed-in user's profile tab on the main screen. */
    private fun profilePoints(): String {
        Installation.current(app).setSelectedLocation(app, LatLng(3.139, 101.6869))
        val main = profileTab()
        var points = ""
        await { main.findViewById<TextView>(R.id.pointsTextView)?.text?.toString().orEmpty().also { points = it }.isNotEmpty() }
        return points
    }

    private fun listIn(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { listIn(group.getChildAt(it)) }.firstOrNull() }

    /** A link made as Branch's dashboard makes it, through the same API the SDK calls. */
    private fun branchLink(feature: String, data: JSONObject) = JSONObject(http("POST", "https://api.branch.io/v1/url",
            JSONObject().put("branch_key", app.getString(R.string.branch_key)).put("feature", feature).put("data", data))).getString("url")

    private fun http(method: String, url: String, body: JSONObject? = null): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    /** Runs the main looper, its clock moving, until [done] holds (network answers arrive on their own threads). */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "nothing within 20 s" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }
}
