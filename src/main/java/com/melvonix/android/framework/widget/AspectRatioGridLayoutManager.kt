package com.melvonix.android.framework.widget

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.view.View

class AspectRatioGridLayoutManager(context: Context,
                                   spanCount: Int,
                                   orientation: Int = VERTICAL,
                                   val aspectRatio: Float,
                                   val maximumDimension: Int) : GridLayoutManager(context, spanCount, orientation, false) {

    /**
     * AspectRatioGridLayoutManager helper class
     *
     * This class can be used to draw a grid of items that all maintain a certain aspect ratio.
     * If the RecyclerView's orientation is VERTICAL, the layout manager sets the item heights
     * from the aspect ratio. If the RecyclerView's orientation is HORIZONTAL, the layout manager
     * sets the item widths instead
     *
     * @param context: View's context [Context]
     * @param spanCount: Number of columns [Int]
     * @param orientation: Scroll direction of view. Defaults to VERTICAL [Int]
     * @param aspectRatio: Aspect ratio of cells.
     * Example: To create a 16:9 grid of items, set aspectRatio to 1f / (16f / 9) [Float]
     * @param maximumDimension: Maximum possible value of item height or width.
     */

    override fun addView(child: View?, index: Int) {
        // Only the size along the scroll axis is set. The size across it is left to the grid's
        // spans.
        if (orientation == VERTICAL) {
            // Example: aspectRatio 0.5625, maximumDimension 1080 and spanCount 3 give
            // (607.5).toInt() = 607, then 607 / 3 = 202 px. Integer division truncates.
            child?.layoutParams?.height = (aspectRatio * maximumDimension).toInt() / spanCount
        } else {
            child?.layoutParams?.width = (aspectRatio * maximumDimension).toInt() / spanCount
        }
        super.addView(child, index)
    }
}
