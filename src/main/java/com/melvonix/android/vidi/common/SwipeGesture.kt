package com.melvonix.android.vidi.common

/**
 * Receives the swipes, taps and long presses that [VidiGestureDetector] recognises. Only the swipes
 * must be implemented.
 */
interface SwipeGesture {
    fun onSwipeUp()

    fun onSwipeDown()

    fun onLeftTap() {

    }

    fun onRightTap() {

    }

    fun onLongPressed() {

    }
}
