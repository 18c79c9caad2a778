package com.melvonix.android.vidi.common

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * Turns a GestureDetector's callbacks into [SwipeGesture] calls: a vertical fling is a swipe up or
 * down, a tap on the left or right half of the screen a left or right tap, and a long press.
 */
class VidiGestureDetector(context: Context, private val listener: SwipeGesture) : GestureDetector.SimpleOnGestureListener() {

    private val screenWidth = context.resources.displayMetrics.widthPixels
    private val minimumSwipeDistance = ViewConfiguration.get(context).scaledTouchSlop * 4
    private val minimumFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity

    // Every gesture starts with a down event, so it must be consumed to receive the rest.
    override fun onDown(e: MotionEvent?): Boolean = true

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        val event = e ?: return false
        if (event.rawX < screenWidth / 2) listener.onLeftTap() else listener.onRightTap()
        return true
    }

    override fun onLongPress(e: MotionEvent?) {
        listener.onLongPressed()
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        val start = e1 ?: return false
        val end = e2 ?: return false
        val distanceY = end.rawY - start.rawY

        // Only a mostly vertical fling that is long and fast enough counts as a swipe.
        if (Math.abs(distanceY) < Math.abs(end.rawX - start.rawX) || Math.abs(distanceY) < minimumSwipeDistance ||
                Math.abs(velocityY) < minimumFlingVelocity) return false

        if (distanceY < 0) listener.onSwipeUp() else listener.onSwipeDown()
        return true
    }
}
