package com.melvonix.android.framework.ui

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.melvonix.android.framework.extensions.convertDpToPixels

/**
 * Equal spacing between the cells of a vertical grid of spanCount columns. With includeEdge the
 * outer edges get the same spacing too. spacing is in dp when spacingInDp is true, else in pixels.
 */
class GridSpacingItemDecoration(private val spanCount: Int,
                                private val spacing: Int,
                                private val includeEdge: Boolean,
                                private val spacingInDp: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val space = if (spacingInDp) view.context.convertDpToPixels(spacing) else spacing
        val column = position % spanCount

        // Each column gives up a share of the spacing, so all cells keep the same width.
        if (includeEdge) {
            outRect.left = space - column * space / spanCount
            outRect.right = (column + 1) * space / spanCount
            if (position < spanCount) outRect.top = space
            outRect.bottom = space
        } else {
            outRect.left = column * space / spanCount
            outRect.right = space - (column + 1) * space / spanCount
            if (position >= spanCount) outRect.top = space
        }
    }
}
