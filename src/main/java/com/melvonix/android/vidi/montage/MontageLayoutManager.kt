package com.melvonix.android.vidi.montage

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/** Handles zooming of outside views **/
class MontageLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {

    /** How much the views should be shrunk at the edge **/
    private val mShrinkAmount = 0.1f

    /** Fraction of the reference distance at which shrinking reaches its maximum **/
    private val mShrinkDistance = 0.9f

    /**
     * Rescales every laid-out child before each horizontal scroll. Vertical layouts scroll nothing
     * here.
     */
    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // The reference point is a quarter of the width, not the centre.
            val referencePoint = width / 4f

            // Items near the reference point should be full size, items further away
            // should be shrunk by mShrinkAmount
            val shrinkDistance = referencePoint * mShrinkDistance
            val minimumScale = 1 - mShrinkAmount

            (0..childCount-1).forEach { i ->
                val left = getDecoratedLeft(getChildAt(i)!!)
                val right = getDecoratedRight(getChildAt(i)!!)

                // Distance from the center of the child to a quarter of the RecyclerView's width
                val childCenter = (right + left) / 2f
                // Scale falls linearly from 1 at the reference point to 1 - mShrinkAmount at
                // shrinkDistance or beyond. With width 1000 the reference is 250 and
                // shrinkDistance is 225. A centre at 362.5 gives 0.95, and a centre at 475 or
                // more gives 0.9.
                val distanceToCenter = Math.abs(referencePoint - childCenter)

                // clamp the distance
                val clampedDistanceToCenter = Math.min(shrinkDistance, distanceToCenter)

                // Now scale the item
                val scale = (minimumScale - 1) * (clampedDistanceToCenter - 0) / (shrinkDistance - 0) + 1

                // Apply calculated scale to object
                val child = getChildAt(i)!!
                child.scaleX = scale
                child.scaleY = scale
            }

            // Scales reflect child positions from before this dx is applied.
            return super.scrollHorizontallyBy(dx, recycler, state)
        }

        return 0
    }
}
