/*
 * Robolectric test of shouldShowPlaceholder from BaseFragment. ListFragment builds a row holding a
 * data frame and a placeholder frame that starts hidden, and binds an empty result twice when its
 * view is created. The test checks that the placeholder is then shown with a single child. It also
 * checks that a non-empty result, even while the view is invisible, shows the data again and
 * empties the placeholder.
 */
package com.melvonix.android.framework

import android.os.Bundle
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {
    class ListFragment : BaseFragment() {
        lateinit var data: FrameLayout
        lateinit var placeholder: FrameLayout

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            data = FrameLayout(inflater.context)
            placeholder = FrameLayout(inflater.context).apply { visibility = View.GONE }
            return LinearLayout(inflater.context).apply { addView(data); addView(placeholder) }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The results are bound before the view is attached, then once more.
            show(emptyList<String>())
            // The second empty bind must not add another child to the placeholder; the childCount
            // of 1 checked below depends on this.
            show(emptyList<String>())
        }

        fun show(results: List<String>) = shouldShowPlaceholder(data, placeholder, results)
    }

    @Test
    fun placeholderReplacesTheDataUntilThereAreResults() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Runs everything posted to the main looper before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.GONE, fragment.data.visibility)
        assertEquals(View.VISIBLE, fragment.placeholder.visibility)
        assertEquals(1, fragment.placeholder.childCount)

        // Results arrive while the screen is hidden.
        fragment.view!!.visibility = View.INVISIBLE
        // One result is enough to switch back: the data becomes visible, the placeholder is gone
        // and its child has been removed.
        fragment.show(listOf("Kuala Lumpur"))
        assertEquals(View.VISIBLE, fragment.data.visibility)
        assertEquals(View.GONE, fragment.placeholder.visibility)
        assertEquals(0, fragment.placeholder.childCount)
    }
}
