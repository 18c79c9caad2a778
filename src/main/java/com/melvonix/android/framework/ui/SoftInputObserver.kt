/*
 * Estimates the soft keyboard height for one window by comparing the display size with the visible
 * frame of the window's content view on each global layout pass. Setting a listener registers this
 * object on that view's ViewTreeObserver, and clearing it unregisters. The listener hears only
 * changes in the estimated height. The window is held weakly, so once it is collected each lookup
 * yields null.
 */
package com.melvonix.android.framework.ui

import android.graphics.Point
import android.graphics.Rect
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window

import java.lang.ref.WeakReference

class SoftInputObserver(val windowReference: WeakReference<Window>) : ViewTreeObserver.OnGlobalLayoutListener {
    private var sizeChangeListener: ((Window?, Point, Point) -> Unit)? = null

    /**
     * Property form of setOnSoftInputSizeChangeListener: null unregisters.
     */
    var onSoftInputSizeChangeListener: ((Window?, Point, Point) -> Unit)?
        get() = sizeChangeListener
        /**
         * JvmName keeps this setter from clashing on the JVM with the method of the same name and
         * signature.
         */
        @JvmName("assignOnSoftInputSizeChangeListener") set(value) = setOnSoftInputSizeChangeListener(value)

    private var screenSize = Point(0, 0)
    /**
     * Starts at zero, so a first pass whose visible frame reaches the screen bottom reports
     * nothing.
     */
    private var estimatedSoftInputHeight = Point(0, 0)

    private val windowRootView: ViewGroup?
        get() {
            return windowReference.get()?.run {
                findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
            }
        }

    override fun onGlobalLayout() {
        // Stays 0 by 0 if the window is gone.
        val screenSize = Point()
        windowReference.get()?.run {
            windowManager
                    ?.defaultDisplay
                    ?.getSize(screenSize)
        }
        this.screenSize = Point(screenSize.x, screenSize.y)

        val visibleFrame = Rect()
        windowRootView?.apply {
            getWindowVisibleDisplayFrame(visibleFrame)
        }

        // Height is what lies below the visible frame: a 1920-pixel display with the frame ending
        // at 1200 gives 720; x just carries the screen width.
        val softInputSize = Point(screenSize.x, screenSize.y - visibleFrame.bottom)

        // notify the listener only when the estimated soft input height changes
        if (estimatedSoftInputHeight.y != softInputSize.y) {
            estimatedSoftInputHeight = softInputSize
            sizeChangeListener?.invoke(windowReference.get(), this.screenSize, softInputSize)
        }
    }

    /**
     * A non-null block adds this observer to the current content view's tree observer and null
     * removes it; nothing is registered if the window or view is gone at call time.
     */
    fun setOnSoftInputSizeChangeListener(block: ((Window?, Point, Point) -> Unit)?) {
        sizeChangeListener = block
        block?.run {
            windowRootView?.viewTreeObserver?.addOnGlobalLayoutListener(this@SoftInputObserver)
        } ?: run {
            windowRootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this@SoftInputObserver)
        }
    }

    protected fun finalize() {
        windowRootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        sizeChangeListener = null
    }
}
