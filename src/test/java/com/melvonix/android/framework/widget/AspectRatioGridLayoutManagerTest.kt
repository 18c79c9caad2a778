/*
 * Checks that AspectRatioGridLayoutManager sizes cells from its aspect ratio and maximum
 * dimension, not from the 50 px each item view asks for. The RecyclerView is laid out at 1080 by
 * 1200, jumped to position 60 and laid out again. It is then scrolled up 1000 px so rows are added
 * above the visible ones, and every child on screen must be 202 px high.
 */
package com.melvonix.android.framework.widget

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AspectRatioGridLayoutManagerTest {

    @Test
    fun cellsKeepTheirHeightWhenScrollingBackUp() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val recyclerView = RecyclerView(activity)
        // 0.5625 * 1080 / 3 gives cells 202 px high.
        recyclerView.layoutManager = AspectRatioGridLayoutManager(activity, 3, aspectRatio = 0.5625f, maximumDimension = 1080)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 90
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        activity.setContentView(recyclerView)
        // Measure and layout run by hand with exact specs; the test does not wait for a layout
        // pass from the window.
        fun layOut() {
            recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
            recyclerView.layout(0, 0, 1080, 1200)
        }
        layOut()

        // Jump to a later row, then scroll back up: the rows above are laid out toward the start.
        recyclerView.scrollToPosition(60)
        layOut()
        // A negative dy scrolls toward the start, adding rows above, which is the layout path the
        // heights check covers.
        recyclerView.scrollBy(0, -1000)

        val heights = (0 until recyclerView.childCount).map { recyclerView.getChildAt(it).height }
        // More than twelve children means more than four rows of three are on screen, so several
        // rows are compared.
        assertTrue(heights.size > 12)
        assertEquals(List(heights.size) { 202 }, heights)
    }
}
