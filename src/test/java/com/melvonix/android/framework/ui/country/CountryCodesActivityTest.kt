/*
 * Runs CountryCodesActivity through search and selection. Text with no match empties the list and
 * shows the placeholder. A calling code typed with a plus sign narrows the list so its first row
 * is Malaysia. Tapping that row finishes the activity with RESULT_OK and the Country under the
 * SELECTED_COUNTRY_CODE extra.
 */
package com.melvonix.android.framework.ui.country

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText

import com.melvonix.android.framework.R
import com.melvonix.android.framework.model.Country

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CountryCodesActivityTest {

    @Test
    fun searchingAndTappingACountryHandsItBack() {
        val activity = Robolectric.buildActivity(CountryCodesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.countriesRecyclerView)

        activity.findViewById<EditText>(R.id.searchEditText).setText("xyz")
        // The adapter reflects the filter straight after setText, before the looper is idled.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.placeholderViewContainer).visibility)

        activity.findViewById<EditText>(R.id.searchEditText).setText("+60")
        // RecyclerView creates view holders only during layout, so the looper is idled and the
        // list measured and laid out before position 0 can be looked up.
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val country = shadowOf(activity).resultIntent.getParcelableExtra<Country>("SELECTED_COUNTRY_CODE")!!
        assertEquals("Malaysia", country.name)
        // The calling code is kept without the plus sign that was typed into the search.
        assertEquals("60", country.callingCode)
    }
}
