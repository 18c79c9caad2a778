/*
 * Drives the location list screen under Robolectric against the backend that setUpVidiData
 * reseeds, with the data controllers reset before each screen is opened. Each screen is started
 * through open, which reads the activity class from an intent so that an intent the app asked the
 * system for can be replayed as a real screen. awaitMain then runs the main looper until rows are
 * bound, and the texts of the first row or of the detail views are checked. The first test follows
 * a row tap into the detail screen and its videos button into the video list; the second starts
 * the list from a bare intent.
 */
package com.melvonix.android.vidi.location

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.awaitMain
import com.melvonix.android.vidi.data.controller.LocationDataController
import com.melvonix.android.vidi.data.controller.VideoDataController
import com.melvonix.android.vidi.data.setUpVidiData
import com.melvonix.android.vidi.data.startScreen
import com.melvonix.android.vidi.video.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

/** LocationActivity started without ACTION_PICK. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LocationListTest {

    @Test
    fun listsLocationsOpensOneAndListsItsVideos() {
        val context = setUpVidiData()
        LocationDataController.resetController()
        VideoDataController.resetController()
        val list = open(LocationActivity.newLaunchIntent(context))
        val rows = list.findViewById<RecyclerView>(R.id.locationsRecyclerView)
        // childCount counts laid-out rows, so the wait ends only once the answer has been
        // delivered and bound, not just received.
        awaitMain { rows.childCount > 0 }
        assertEquals("Petronas Twin Towers", rows.getChildAt(0).text(R.id.nameTextView))

        rows.getChildAt(0).performClick()
        // nextStartedActivity is the intent that the row click handed to the system; open turns it
        // into a started screen.
        val detail = open(shadowOf(list).nextStartedActivity)
        assertEquals("Petronas Twin Towers", detail.window.decorView.text(R.id.nameTextView))
        assertEquals("Kuala Lumpur", detail.window.decorView.text(R.id.cityTextView))

        detail.findViewById<View>(R.id.showVideosButton).performClick()
        val videosIntent = shadowOf(detail).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, videosIntent.component!!.className)
        val videos = open(videosIntent).findViewById<RecyclerView>(R.id.videosRecyclerView)
        awaitMain { videos.adapter!!.itemCount > 0 }
        assertEquals(2, videos.adapter!!.itemCount) // the Twin Towers' two videos
    }

    @Test
    fun aBareIntentListsLocationsToo() {
        val context = setUpVidiData()
        LocationDataController.resetController()
        // The intent is built directly for the class, without newLaunchIntent's extras, yet the
        // same first row is expected.
        val rows = open(Intent(context, LocationActivity::class.java)).findViewById<RecyclerView>(R.id.locationsRecyclerView)
        awaitMain { rows.childCount > 0 }
        assertEquals("Petronas Twin Towers", rows.getChildAt(0).text(R.id.nameTextView))
    }

    private fun open(intent: Intent): Activity {
        // The class name comes from the intent's component, so any captured intent can be opened;
        // asSubclass throws ClassCastException if that class is not an Activity.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = startScreen(cls, intent).get()
        // startScreen lets network answers through only after the first frame, so this idle runs
        // what they queued before the test reads any view.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Throws if no view with that id sits under this view.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}
