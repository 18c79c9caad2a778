/*
 * Exercises LocationNavigationActivity and LocationActivity against BackendServer, starting from
 * the Kuala Lumpur location that setUp stores directly, without going through LaunchActivity. The
 * tests cover the montage list and its category tabs, paging to the end cell, leaving before a
 * tapped montage opens, recreation, searching the map's area, picking a place in the picker, and
 * coach marks. Cards are read by binding fresh view holders for every adapter position, so results
 * do not depend on what is scrolled into view. Singleton state is reset in setUp, partly through
 * reflection on private fields, and one test calls setUp again to stand in for a second start of
 * the app.
 */
package com.melvonix.android.vidi

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.common.coachmark.CoachMarkView
import com.melvonix.android.vidi.common.coachmark.CoachMarksCoordinator
import com.melvonix.android.vidi.data.awaitUi
import com.melvonix.android.vidi.data.controller.CategoryVidiDataController
import com.melvonix.android.vidi.data.controller.LocationDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VideoDataController
import com.melvonix.android.vidi.data.extension.getSelectedLocation
import com.melvonix.android.vidi.data.extension.getSelectedLocationName
import com.melvonix.android.vidi.data.extension.setSelectedLocation
import com.melvonix.android.vidi.data.extension.setSelectedLocationName
import com.melvonix.android.vidi.data.extension.setSelectedSearchRadius
import com.melvonix.android.vidi.data.runFor
import com.melvonix.android.vidi.location.LocationActivity
import com.melvonix.android.vidi.montage.MontagesBrowseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** Browsing, picking a place and the coach marks: the main screen as startup leaves it in Kuala Lumpur. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * A getter, so each use asks RuntimeEnvironment for the current test's Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The label cards() gives the end cell when it is visible. A non-name cell that is not visible
     * reads as "(loading)".
     */
    private val end = "(end of list)"

    @Before
    fun setUp() {
        // The backend and four controllers are reset, so no montages, videos, profiles or places
        // cached by an earlier test answer this one.
        BackendServer.start().reset()
        CategoryVidiDataController.resetController()
        VideoDataController.resetController()
        UserProfileDataController.resetController()
        LocationDataController.resetController()
        // As in a new process: the coordinator is a process-wide singleton.
        (field(CoachMarksCoordinator::class.java, "coachMarksQueue").get(CoachMarksCoordinator) as MutableList<*>).clear()
        field(CoachMarksCoordinator::class.java, "currentCoachMark").set(CoachMarksCoordinator, null)
        // Where startup's fallback leaves a new install.
        with(Installation.current(app)) {
            // All three values are set, so that LocationNavigationActivity can start here without
            // LaunchActivity having stored them.
            setSelectedLocation(app, LatLng(3.139, 101.6869))
            setSelectedSearchRadius(app, 20000.0)
            setSelectedLocationName(app, "Kuala Lumpur")
        }
    }

    @Test
    fun montagesNearThePlaceNearestFirstFilteredByCategoryTabs() {
        val main = startMain()
        // dropLast(1) removes the trailing end or loading cell, leaving only the montage cards,
        // nearest first.
        assertEquals(listOf("Jalan Alor Food Street", "Petronas Twin Towers", "Batu Caves"), cards(main).dropLast(1))
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals("All", tabs.getTabAt(0)!!.text)

        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == "Food" }.select()
        // Selecting the Food tab leaves one of the three montages.
        assertEquals(listOf("Jalan Alor Food Street"), cards(main).dropLast(1))
    }

    @Test
    fun scrollingToTheEndAsksForTheNextPage() {
        val main = startMain()
        val list = main.findViewById<RecyclerView>(R.id.montageRecyclerView)
        // The last adapter position is the loading cell, and scrolling to it is what asks for the
        // next page.
        list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
        // The next page (from offset 5) is empty: the end cell replaces the loading cell.
        awaitUi { list.findViewHolderForAdapterPosition(3)?.itemView?.findViewById<View>(R.id.endMontageCardView)?.visibility == View.VISIBLE }
        assertEquals(listOf("Jalan Alor Food Street", "Petronas Twin Towers", "Batu Caves", end), cards(main))
    }

    @Test
    fun aMontageTappedJustBeforeLeavingDoesNotOpen() {
        // Built directly, not through startMain, so that the test holds the controller and can
        // destroy the screen afterwards.
        val screen = Robolectric.buildActivity(LocationNavigationActivity::class.java, LocationNavigationActivity.newLaunchIntent(app)).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.montageRecyclerView)
        awaitUi { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.nameTextView) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        screen.pause().stop().destroy() // back, within the player's 200 ms delay
        // 400 ms runs past the 200 ms delay, so a pending open would have fired by now.
        runFor(400)
        assertNull(shadowOf(screen.get()).nextStartedActivity)
    }

    @Test
    fun theScreenTurnedKeepsOneMap() {
        val screen = Robolectric.buildActivity(LocationNavigationActivity::class.java, LocationNavigationActivity.newLaunchIntent(app)).setup()
        awaitUi { hasCards(screen.get()) }
        // recreate() rebuilds the activity, and the cards are awaited again on the new instance.
        screen.recreate()
        awaitUi { hasCards(screen.get()) }
        // After recreation the map container holds exactly one child.
        assertEquals(1, screen.get().findViewById<ViewGroup>(R.id.mapViewGroup).childCount)
    }

    @Test
    fun searchThisAreaReloadsForTheMapCentre() {
        val main = startMain()
        val fragment = main.supportFragmentManager.fragments.first { it is MontagesBrowseFragment }
        // The geocoder is a private field of the fragment, read by reflection. Its shadow then
        // answers any reverse lookup with this one address, and the expected label below is built
        // from its locality and country name.
        shadowOf(field(MontagesBrowseFragment::class.java, "geocoder").get(fragment) as Geocoder)
            .setFromLocation(listOf(Address(Locale.US).apply { locality = "Singapore"; countryName = "Singapore" }))
        // Moving the camera away from the stored place is what makes the search-area button
        // appear.
        mapIn(main).moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(1.2903, 103.8519), 12f))
        val button = main.findViewById<View>(R.id.searchAreaButton)
        awaitUi { button.visibility == View.VISIBLE }

        button.performClick()
        awaitUi { hasCards(main) }
        assertEquals(listOf("Lau Pa Sat", "Marina Bay Sands", "Chinatown Complex Food Centre"), cards(main).dropLast(1))
        assertEquals("Singapore, Singapore", Installation.current(app).getSelectedLocationName(app))
        assertEquals("Singapore, Singapore", label(main))
        // The stored location is exactly the camera target that was set above.
        assertEquals(LatLng(1.2903, 103.8519), Installation.current(app).getSelectedLocation(app))
    }

    @Test
    fun pickingAPlaceShowsItsMontagesAndKeepsItAmongRecentSearches() {
        val main = startMain()
        val picker = openPicker(main)
        // false means the query is typed but not submitted: the results come from the text
        // changing.
        searchView(picker).setQuery("marina", false)
        val results = picker.findViewById<RecyclerView>(R.id.locationRecyclerView)
        awaitUi { results.findViewHolderForAdapterPosition(0) != null }
        assertEquals(listOf("Marina Bay Sands", "Gardens by the Bay"), names(results))

        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        awaitUi { picker.isFinishing }
        // Robolectric does not pass results between activities built separately, so the picker's
        // result code and intent are handed to the main screen by hand.
        shadowOf(main).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        awaitUi { hasCards(main) }
        assertEquals(listOf("Marina Bay Sands"), cards(main).dropLast(1))
        assertEquals("Marina Bay Sands", Installation.current(app).getSelectedLocationName(app))
        assertEquals("Marina Bay Sands", label(main))

        // Back in the picker, the query is empty: the recent searches show, no results.
        val again = openPicker(main)
        // Recent searches visible and the results list gone means the query started empty.
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.recentSearchesViewGroup).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.locationRecyclerView).visibility)
        assertEquals(listOf("Marina Bay Sands"), names(again.findViewById(R.id.recentLocationRecyclerView)))
    }

    @Test
    fun thePickerWithoutAZoomOpensAtZoom12_andWithoutAPlaceToo() {
        val at = LatLng(1.2903, 103.8519)
        // No zoom is passed to newLaunchIntent, yet the camera is expected at zoom 12 on the given
        // point.
        val picker = Robolectric.buildActivity(LocationActivity::class.java,
            LocationActivity.newLaunchIntent(app, at).setAction(Intent.ACTION_PICK)).setup().get()
        // The search menu item appearing is taken as the sign that the picker has finished setting
        // up.
        awaitUi { picker.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.actionSearch) != null }
        assertEquals(at, mapIn(picker).cameraPosition.target)
        assertEquals(12f, mapIn(picker).cameraPosition.zoom)

        val anywhere = Robolectric.buildActivity(LocationActivity::class.java,
            LocationActivity.newLaunchIntent(app).setAction(Intent.ACTION_PICK)).setup().get()
        awaitUi { anywhere.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.actionSearch) != null }
        // Without a place, only a camera position is required, not any particular target.
        assertNotNull(mapIn(anywhere).cameraPosition)   // its map is ready, the camera left where it is
    }

    @Test
    fun coachMarksShowOnFirstStartAndNotAgainOnceDismissed() {
        val main = startMain()
        // The coach mark appears after the screen has started, so it is waited for.
        awaitUi { coachMark(main) != null }
        assertEquals(app.getString(R.string.coachmark_message_search_location), texts(coachMark(main)!!)[0])
        val mark = coachMark(main)!!
        mark.performClick()
        // A detached parent shows that the click dismissed and removed it.
        awaitUi { mark.parent == null }
        main.finish()

        // setUp clears the coordinator and the controllers but not whatever records the dismissal,
        // so the second start must still remember it.
        setUp()
        val next = startMain()
        // Gives a coach mark a full second to appear, so its absence below is not just a matter of
        // timing.
        runFor(1000)
        // takeIf ignores other coach marks; only the search-location one must stay away.
        assertNull(coachMark(next)?.takeIf { app.getString(R.string.coachmark_message_search_location) in texts(it) })
    }

    private fun startMain(): LocationNavigationActivity {
        val main = Robolectric.buildActivity(LocationNavigationActivity::class.java, LocationNavigationActivity.newLaunchIntent(app)).setup().get()
        awaitUi { hasCards(main) }
        return main
    }

    private fun openPicker(main: Activity): LocationActivity {
        main.findViewById<View>(R.id.searchViewGroup).performClick()
        // peek leaves the started intent in place, and its own intent is reused to build the
        // picker.
        val intent = shadowOf(main).peekNextStartedActivityForResult().intent
        val picker = Robolectric.buildActivity(LocationActivity::class.java, intent).setup().get()
        awaitUi { picker.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.actionSearch) != null }
        return picker
    }

    /**
     * The search menu item's action view is cast to the support SearchView.
     */
    private fun searchView(picker: Activity) =
        picker.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.actionSearch).actionView as SearchView

    private fun mapIn(main: android.support.v4.app.FragmentActivity): com.google.android.gms.maps.GoogleMap {
        var map: com.google.android.gms.maps.GoogleMap? = null
        // Searches top-level fragments and their direct children only, since the map fragment may
        // sit inside another fragment.
        val fragments = main.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
        // map!! below requires the callback to have run before getMapAsync returns; otherwise it
        // throws.
        fragments.filterIsInstance<SupportMapFragment>().first().getMapAsync { map = it }
        return map!!
    }

    /** The place label at the top of the main screen, as the person reads it. */
    private fun label(main: Activity) = main.findViewById<View>(R.id.searchViewGroup).findViewById<TextView>(R.id.locationTextView).text.toString()

    /**
     * A missing adapter counts as no items.
     */
    private fun hasCards(main: Activity) = (main.findViewById<RecyclerView>(R.id.montageRecyclerView).adapter?.itemCount ?: 0) > 0

    /** The montage cards as the list binds them: each card's place name, then the end cell. */
    private fun cards(main: Activity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.montageRecyclerView)
        // A cell without a name view is the end cell when its end card is visible, and "(loading)"
        // otherwise.
        return bound(list).map {
            it.findViewById<TextView>(R.id.nameTextView)?.text?.toString()
                ?: if (it.findViewById<View>(R.id.endMontageCardView).visibility == View.VISIBLE) end else "(loading)"
        }
    }

    /**
     * Result cells use nameTextView, and a cell without it falls back to locationTextView.
     */
    private fun names(list: RecyclerView) = bound(list).map {
        (it.findViewById<TextView>(R.id.nameTextView) ?: it.findViewById(R.id.locationTextView)).text.toString()
    }

    /**
     * A fresh view holder is created and bound for every adapter position, so cells that are off
     * screen are read too. With no adapter the list is empty.
     */
    private fun bound(list: RecyclerView): List<View> {
        val adapter = list.adapter ?: return emptyList()
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
        }
    }

    /**
     * Found by tag anywhere in the window's view tree; null when no coach mark is attached.
     */
    private fun coachMark(activity: Activity) = activity.window.decorView.findViewWithTag<CoachMarkView>(CoachMarkView.TAG)

    /**
     * Only direct children are read, and children that are not TextViews are skipped.
     */
    private fun texts(group: ViewGroup): List<String> = (0 until group.childCount).mapNotNull { (group.getChildAt(it) as? TextView)?.text?.toString() }

    /**
     * setAccessible lets the private fields above be read and written.
     */
    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
}
