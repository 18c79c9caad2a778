/*
 * Exercises the montage player and the screens it leads to, against the seeded backend. setUp
 * repeats the main screen's load: it resets the video, location and profile controllers, empties
 * the stored favourites, loads videos within 20 km of a fixed centre and their owners, then groups
 * them into montages held in the montages field. Each test passes those montages' uuids and a
 * start index to the player's launch intent. The visible page is then driven by synthetic touches
 * on its gesture view, by option popup items and by clicks, and results are read from the shadows
 * of started activities, results and dialogs. open and touch idle the main looper before
 * returning.
 */
package com.melvonix.android.vidi.montage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.maps.model.LatLng
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.awaitMain
import com.melvonix.android.vidi.data.controller.LocationDataController
import com.melvonix.android.vidi.data.controller.MontageDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VideoDataController
import com.melvonix.android.vidi.data.extension.getFavouritedVideoIds
import com.melvonix.android.vidi.data.extension.loadUserProfiles
import com.melvonix.android.vidi.data.extension.setSelectedLocation
import com.melvonix.android.vidi.data.loaded
import com.melvonix.android.vidi.data.logIn
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.data.model.Montage
import com.melvonix.android.vidi.data.model.Video
import com.melvonix.android.vidi.data.profileTab
import com.melvonix.android.vidi.data.setUpVidiData
import com.melvonix.android.vidi.data.startScreen
import com.melvonix.android.vidi.userprofile.UserProfileActivity
import com.melvonix.android.vidi.userprofile.UserProfileDetailFragment
import com.melvonix.android.vidi.video.VideosListFragment
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The montage player as the main screen opens it, likes, share and flag, a video owner's videos. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MontagePlayerTest {
    private lateinit var context: Context
    private lateinit var montages: List<Montage>

    @Before
    fun setUp() {
        context = setUpVidiData()
        VideoDataController.resetController()
        LocationDataController.resetController()
        UserProfileDataController.resetController()
        // Favourites live in the installation store, so each test starts with none; likes() later
        // waits for a count read from this same list.
        Installation.current(context).put(context, "favouriteVideoIds", JSONArray())
        // The main screen's load: videos within 20 km of Kuala Lumpur, their owners, montages by place.
        val centre = Location("Kuala Lumpur", 0).apply { latitude = 3.139; longitude = 101.6869 }
        var videos: List<Video>? = null
        // loaded fails the test on any error and hands over the list; awaitMain runs the main
        // looper because Volley delivers answers there.
        VideoDataController.loadVideos(context, location = centre, distance = 20f, limit = 48, listener = loaded { videos = it })
        awaitMain { videos != null }
        var owners = false
        // Only the callback's arrival matters, its arguments are ignored; the owner names checked
        // on the pages come from this load.
        UserProfileDataController.loadUserProfiles(context, videos!!) { _, _ -> owners = true }
        awaitMain { owners }
        // The montages are grouped here from the loaded videos and the same centre; their order is
        // the pager's order, so start index 0 opens montages[0].
        montages = MontageDataController.processVideosIntoMontages(videos!!, LatLng(3.139, 101.6869))
    }

    @Test
    fun montagePlaysItsVideosTapsMoveAndSwipeDownReturnsThePosition() {
        // Start index 0: the player opens on the first montage's first video.
        val player = open(MontageActivity.newLaunchIntent(context, ArrayList(montages.map { it.uuid }), 0))
        val first = page(player)
        assertEquals("Jalan Alor Food Street", first.text(R.id.locationTextView))
        assertEquals("Ben Lim", first.text(R.id.usernameTextView))
        assertTrue(first.findViewById<PlayerView>(R.id.playerView).player.playWhenReady)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)) // the video ends, the next one plays
        assertEquals("Aisha Rahman", first.text(R.id.usernameTextView))
        // A tap is sent at a quarter of the screen width for left and three quarters for right;
        // left goes back one video.
        tap(first, left = true)
        assertEquals("Ben Lim", first.text(R.id.usernameTextView))
        tap(first, left = false)
        tap(first, left = false) // past the last video: the next montage
        // The second right tap passes the last video of the first montage, so the pager moves to
        // index 1.
        assertEquals(1, player.findViewById<ViewPager>(R.id.montagesViewPager).currentItem)
        val second = page(player)
        assertEquals("Petronas Twin Towers", second.text(R.id.locationTextView))

        // The swipe down closes the player with RESULT_OK and the pager position, here 1, under
        // EXTRA_BELONGS_TO_MONTAGE_CURRENT_POSITION.
        swipeDown(second)
        assertTrue(player.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(player).resultCode)
        assertEquals(1, shadowOf(player).resultIntent.getIntExtra(MontageActivity.EXTRA_BELONGS_TO_MONTAGE_CURRENT_POSITION, -1))
    }

    @Test
    fun likeShowsLikedIsListedUnderLikesAndUnlikeRemovesIt() {
        val page = page(open(MontageActivity.newLaunchIntent(context, ArrayList(montages.map { it.uuid }), 0)))
        val heart = page.findViewById<ImageView>(R.id.favouriteImageView)
        // The login comes after the player is open; the like that follows is made as this user.
        logIn("aisha@example.com", "aisha-pass-1")
        tap(page, left = false) // the montage's second video, Aisha's

        page.findViewById<View>(R.id.favouriteViewGroup).performClick()
        assertEquals("Aisha Rahman", page.text(R.id.usernameTextView))
        // createdFromResId shows which drawable the heart's background was built from: the filled
        // one after a like.
        assertEquals(R.drawable.ic_like_filled, shadowOf(heart.background).createdFromResId)
        // The stored favourite is the first montage's second video, the one the right tap moved
        // to.
        assertEquals(listOf(montages[0].videos[1].id), Installation.current(context).getFavouritedVideoIds(context))
        // likes() opens the main screen's profile tab and waits until its Likes list holds as many
        // rows as stored favourites, here 1.
        assertEquals(1, likes().itemCount)

        page.findViewById<View>(R.id.favouriteViewGroup).performClick()
        // A second click on the same view undoes the like: the empty heart returns and the Likes
        // list has 0 rows.
        assertEquals(R.drawable.ic_like_empty, shadowOf(heart.background).createdFromResId)
        assertEquals(0, likes().itemCount)
    }

    @Test
    fun shareSendsTheVideoLinkAndFlagWritesTheReportEmail() {
        val player = open(MontageActivity.newLaunchIntent(context, ArrayList(montages.map { it.uuid }), 0))
        val page = page(player)

        // Position 0 of the options popup shares; position 1 flags.
        chooseOption(page, 0)
        // The share intent is unwrapped twice: the started intent carries an intent in
        // EXTRA_INTENT, which itself carries the ACTION_SEND intent.
        val share = shadowOf(player).nextStartedActivity.target().target()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://www.sample-host.example/videos/10", share.getStringExtra(Intent.EXTRA_TEXT))

        chooseOption(page, 1)
        // The flag intent is unwrapped once to reach the ACTION_SENDTO email intent.
        val email = shadowOf(player).nextStartedActivity.target()
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertArrayEquals(arrayOf("report@backend.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Report video #10", email.getStringExtra(Intent.EXTRA_SUBJECT))

        // With checkActivities(true), starting an intent no activity resolves fails, so the third
        // option tap ends in the app's dialog instead of a started intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true) // no app takes the email
        chooseOption(page, 1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("No email app is installed.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun videoOwnersProfileGridsTheirVideosAndOpensOneInThePlayer() {
        val player = open(MontageActivity.newLaunchIntent(context, ArrayList(montages.map { it.uuid }), 0))
        // The right tap moves to the second video before its owner's name is clicked.
        tap(page(player), left = false) // the montage's second video, Aisha's
        page(player).findViewById<View>(R.id.usernameViewGroup).performClick()
        val profile = open(shadowOf(player).nextStartedActivity)

        val grid = profile.findViewById<RecyclerView>(R.id.videosRecyclerView)
        // Both conditions are needed: the adapter count shows the data arrived, and more than one
        // laid-out child means child 0 can be clicked.
        awaitMain { grid.adapter!!.itemCount == 3 && grid.childCount > 1 } // Aisha's three videos, newest first
        grid.getChildAt(0).performClick()
        val replay = open(shadowOf(profile).nextStartedActivity)
        assertEquals("Aisha Rahman", page(replay).text(R.id.usernameTextView))
        assertEquals("Chinatown Complex Food Centre", page(replay).text(R.id.locationTextView))
    }

    @Test
    fun aLikeUndoneInThePlayerLeavesTheLikesAndTheOtherStillOpens() {
        logIn("aisha@example.com", "aisha-pass-1")
        // One video from each of the first two montages is stored as liked before the main screen
        // opens.
        val liked = listOf(montages[0].videos[1], montages[1].videos[0])
        Installation.current(context).put(context, "favouriteVideoIds", JSONArray(liked.map { it.id }))
        Installation.current(context).setSelectedLocation(context, LatLng(3.139, 101.6869))
        val main = profileTab()
        // The Likes list is the profile detail's child fragment whose arguments have
        // ARG_SHOW_FAVOURITES_ONLY set to true.
        val grid = main.supportFragmentManager.fragments.first { it is UserProfileDetailFragment }.childFragmentManager.fragments
                .first { it.arguments?.getSerializable(VideosListFragment.ARG_SHOW_FAVOURITES_ONLY) == true }
                .view!!.findViewById<RecyclerView>(R.id.videosRecyclerView)
        // Two adapter items and two laid-out rows, one per stored like.
        awaitMain { grid.adapter!!.itemCount == 2 && grid.childCount == 2 }

        grid.getChildAt(0).performClick()
        // nextStartedActivityForResult keeps the request, so the player's result can be handed
        // back to the main screen below.
        val request = shadowOf(main).nextStartedActivityForResult
        val player = open(request.intent)
        // Which liked video opened is read from the page's location text, so the test does not
        // rely on the grid's order.
        val unliked = liked.first { it.location!!.name == page(player).text(R.id.locationTextView) }
        page(player).findViewById<View>(R.id.favouriteViewGroup).performClick() // unlike
        swipeDown(page(player))
        // receiveResult delivers the player's result code and intent to the main screen as an
        // activity result for this request.
        shadowOf(main).receiveResult(request.intent, shadowOf(player).resultCode, shadowOf(player).resultIntent)
        // The unliked video leaves the grid, leaving one row.
        awaitMain { grid.adapter!!.itemCount == 1 && grid.childCount == 1 }

        grid.getChildAt(0).performClick()
        val again = open(shadowOf(main).nextStartedActivityForResult.intent)
        // The remaining row opens the video that was not unliked.
        assertEquals(liked.first { it != unliked }.location!!.name, page(again).text(R.id.locationTextView))
    }

    @Test
    fun aPlayerRestoredWithoutItsMontagesOpensEmpty() {
        // startScreen returns the controller, which is needed to save the screen's state and
        // destroy it; start index 1.
        val first = startScreen(MontageActivity::class.java, MontageActivity.newLaunchIntent(context, ArrayList(montages.map { it.uuid }), 1))
        shadowOf(Looper.getMainLooper()).idle()
        val state = Bundle()
        // State is saved on the way down, as the system does before it kills a process.
        first.pause().saveInstanceState(state).stop().destroy()
        // As in a new process, which holds no montages.
        (MontageDataController::class.java.getDeclaredField("montages").apply { isAccessible = true }.get(null) as MutableList<*>).clear()

        // The same intent with the saved state, while the montage list is empty, gives a pager
        // adapter with 0 pages.
        val restored = Robolectric.buildActivity(MontageActivity::class.java, first.get().intent).setup(state).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, restored.findViewById<ViewPager>(R.id.montagesViewPager).adapter!!.count)
    }

    @Test
    fun aVideoOwnersProfileRestoredWithoutItsDataCloses() {
        val player = open(MontageActivity.newLaunchIntent(context, ArrayList(montages.map { it.uuid }), 0))
        tap(page(player), left = false)
        page(player).findViewById<View>(R.id.usernameViewGroup).performClick()
        // startScreen is used instead of open, so the controller is kept for recreate.
        val profile = startScreen(UserProfileActivity::class.java, shadowOf(player).nextStartedActivity)
        UserProfileDataController.resetController() // the process is gone, and the profiles it held with it
        // recreate saves state and builds a new instance from it; with the profiles reset the
        // screen is expected to finish.
        profile.recreate()
        assertTrue(profile.get().isFinishing)
    }

    private fun open(intent: Intent): Activity {
        // The activity class is taken from the intent's component, so captured intents such as the
        // profile or replay one can be opened.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = startScreen(cls, intent).get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The view of the montage page on screen. */
    private fun page(player: Activity): View = (player as MontageActivity).supportFragmentManager.fragments
            .first { it is MontagesPlayerFragment }.childFragmentManager.fragments
            .first { it is MontageDetailFragment && it.isMenuVisible }.view!!

    /** The Likes page of the signed-in user's profile tab on the main screen. */
    private fun likes(): RecyclerView.Adapter<*> {
        Installation.current(context).setSelectedLocation(context, LatLng(3.139, 101.6869)) // as the app's start leaves it
        val profile = profileTab().supportFragmentManager.fragments.first { it is UserProfileDetailFragment }
        val likesPage = profile.childFragmentManager.fragments
                .first { it.arguments?.getSerializable(VideosListFragment.ARG_SHOW_FAVOURITES_ONLY) == true }
        val list = likesPage.view!!.findViewById<RecyclerView>(R.id.videosRecyclerView)
        // The expected count is read from the stored favourites, so the wait fits whatever like
        // state the test has left.
        val liked = Installation.current(context).getFavouritedVideoIds(context).size
        // The list loads after profileTab returns, so the count is waited for rather than read at
        // once.
        awaitMain { list.adapter!!.itemCount == liked }
        return list.adapter!!
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun chooseOption(page: View, position: Int) {
        page.findViewById<View>(R.id.optionViewGroup).performClick()
        // latestListPopupWindow is the popup the options click opened; performItemClick picks its
        // item by position.
        shadowOf(RuntimeEnvironment.getApplication()).latestListPopupWindow.performItemClick(position)
    }

    /**
     * Throws if the intent carries no EXTRA_INTENT.
     */
    private fun Intent.target() = getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    private fun tap(page: View, left: Boolean) {
        // y is fixed at 100 px; only x tells left from right, e.g. at 1080 px wide a right tap
        // lands at 810.
        val x = context.resources.displayMetrics.widthPixels * (if (left) 0.25f else 0.75f)
        touch(page, listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_UP to 100f), x)
    }

    private fun swipeDown(page: View) {
        val height = context.resources.displayMetrics.heightPixels.toFloat()
        // Down at y 10, a move to half the height, up at nine tenths, all at x 50, which reads as
        // a downward swipe.
        touch(page, listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to height / 2, MotionEvent.ACTION_UP to height * 0.9f), 50f)
    }

    private fun touch(page: View, steps: List<Pair<Int, Float>>, x: Float) {
        val target = page.findViewById<View>(R.id.gestureViewGroup)
        // All events share one downTime, so the view treats them as one gesture; each event's own
        // time is read anew.
        val downTime = SystemClock.uptimeMillis()
        steps.forEach { (action, y) -> target.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)) }
        // The idle runs whatever the gesture posted before the caller checks the page.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
