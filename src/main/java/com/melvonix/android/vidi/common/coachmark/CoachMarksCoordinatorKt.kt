/*
 * View-tree helpers that the coordinator uses to find anchors and its overlay and to measure their
 * on-screen bounds.
 */
package com.melvonix.android.vidi.common.coachmark

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * Fills the rect with the visible part of the view in root coordinates and discards the offset
 * point.
 */
internal fun View.getVisibleRectInWindow(): Rect {
    val visibleRectToWindow = Rect()
    this.getGlobalVisibleRect(visibleRectToWindow, Point())
    return visibleRectToWindow
}

/**
 * Depth-first search that returns a matching view without searching its descendants; views that
 * are not ViewGroups have no children to visit.
 */
internal fun View.findViewsMatching(matcher: (View) -> Boolean): ArrayList<View> {
    if (matcher(this)) {
        return arrayListOf(this)
    }
    val results = arrayListOf<View>()
    if (matcher(this)) {
        results.add(this)
        return results
    }

    for (i in 0 until ((this as? ViewGroup)?.childCount ?: 0)) {
        (this as? ViewGroup)?.getChildAt(i)?.findViewsMatching(matcher)?.let { results.addAll(it) }
    }
    return results
}

internal fun View.findViewsById(viewId: Int): ArrayList<View> {
    return findViewsMatching { it.id == viewId }
}

internal fun View.findViewsByTag(tag: Any?): ArrayList<View> {
    return findViewsMatching { it.tag == tag }
}
