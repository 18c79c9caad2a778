/*
 * Shows queued coach marks one at a time as overlays on the host activity's decor view. A caller
 * binds a window with setHost and then queues marks. Layout and scroll events on that window's
 * view tree drive the rest. Each event restarts a 250 ms timer whose task posts back to the decor
 * view. There it either moves the current overlay to its anchor's new bounds or offers the head of
 * the queue for display. The coordinator is a singleton, so every caller shares the queue, the
 * current mark and the window.
 */
package com.melvonix.android.vidi.common.coachmark

import android.app.Activity
import android.graphics.RectF
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask

object CoachMarksCoordinator : ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener, CoachMarkView.Listener {
    /**
     * Replaced on every layout or scroll event, so only the last event in a burst less than 250 ms
     * apart triggers work.
     */
    private var viewTreeObserverDelayTimer: Timer? = null
    /**
     * Non-null while an overlay is shown; cleared when the overlay reports dismissal, which lets
     * the next queued mark appear.
     */
    private var currentCoachMark: CoachMark? = null
    private var window: Window? = null
    private var listener: Listener? = null

    private var configuration: CoachMarkConfiguration? = null
    /**
     * Marks wait in insertion order and leave only once they have been presented.
     */
    private val coachMarksQueue = LinkedList<CoachMark>()

    interface Listener {
        fun coachMarkShouldPresent(coachMark: CoachMark): Boolean
    }

    fun setHost(activity: Activity, listener: Listener): CoachMarksCoordinator {
        // Stops layout callbacks from the previous window before switching hosts.
        window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        window = activity.window
        this.listener = listener

        window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        window?.decorView?.viewTreeObserver?.addOnScrollChangedListener(this)

        return this
    }

    fun queueCoachMark(@IdRes anchorViewId: Int, arrowType: ArrowType, message: String, identifier: String? = null): CoachMarksCoordinator {
        coachMarksQueue.add(CoachMark(anchorViewId, arrowType, message, identifier))
        return this
    }

    internal fun updateCoachMarkView(coachMark: CoachMark) {
        val decorView = window?.decorView as? ViewGroup ?: return
        val visibleRectInWindow = decorView.getVisibleRectInWindow()

        val coachMarkView = decorView.findViewsByTag(CoachMarkView.TAG).firstOrNull() as? CoachMarkView ?: return

        // The anchor must be VISIBLE and lie entirely inside the decor view's visible area;
        // otherwise the overlay keeps its previous anchor rect.
        val matchAnchor = decorView.findViewsMatching {
            it.id == coachMark.anchorViewId && visibleRectInWindow.contains(it.getVisibleRectInWindow()) && it.visibility == View.VISIBLE
        }.firstOrNull() ?: return

        val anchorRect = RectF(matchAnchor.getVisibleRectInWindow())
        coachMarkView.updateAnchorRect(anchorRect)
    }

    fun useConfiguration(configuration: CoachMarkConfiguration): CoachMarksCoordinator {
        this.configuration = configuration
        return this
    }

    fun useResources(@LayoutRes textViewLayoutRes: Int, @DrawableRes topLeftArrowImageRes: Int, @DrawableRes topRightArrowImageRes: Int, @DrawableRes bottomRightArrowImageRes: Int, @DrawableRes bottomLeftArrowImageRes: Int): CoachMarksCoordinator {
        return this
    }

    fun showCoachMark(coachMark: CoachMark) {
        val decorView = window?.decorView as? ViewGroup ?: return
        val visibleRectInWindow = decorView.getVisibleRectInWindow()

        // Any existing overlay is removed first, even if this call then returns early below.
        decorView.findViewsByTag(CoachMarkView.TAG).firstOrNull()?.let { decorView.removeView(it) }

        val displayMetrics = decorView.resources.displayMetrics

        val anchor = decorView.findViewsById(coachMark.anchorViewId).filter {
            visibleRectInWindow.contains(it.getVisibleRectInWindow()) && it.visibility == View.VISIBLE
        }.firstOrNull() ?: return

        val anchorRect = anchor.getVisibleRectInWindow()

        val listener = this.listener

        if (listener != null) {
            // A declined mark stays at the head of the queue and is offered again after the next
            // layout or scroll pass.
            if (!listener.coachMarkShouldPresent(coachMark)) {
                return
            }
        }

        val anchorContext = anchor.context

        val coachMarkView = CoachMarkView(anchorContext)
        coachMarkView.listener = this
        // Sized to the full display so the overlay covers the whole screen.
        coachMarkView.layoutParams = ViewGroup.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels)
        decorView.addView(coachMarkView)
        coachMarkView.present(RectF(anchorRect), coachMark, configuration)
        coachMarksQueue.remove(coachMark)
        currentCoachMark = coachMark
    }

    override fun onGlobalLayout() {
        viewTreeObserverDelayTimer?.cancel()
        viewTreeObserverDelayTimer = Timer()
        viewTreeObserverDelayTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Timer tasks run on a background thread; posting moves the view work back onto
                // the decor view's thread.
                window?.decorView?.post {
                    if (currentCoachMark != null) {
                        updateCoachMarkView(currentCoachMark!!)
                    } else {
                        coachMarksQueue.peekFirst()?.let { showCoachMark(it) }
                    }
                }
            }
        }, 250)
    }

    override fun onScrollChanged() {
        viewTreeObserverDelayTimer?.cancel()
        viewTreeObserverDelayTimer = Timer()
        viewTreeObserverDelayTimer?.schedule(object : TimerTask() {
            override fun run() {
                window?.decorView?.post {
                    if (currentCoachMark != null) {
                        updateCoachMarkView(currentCoachMark!!)
                    } else {
                        coachMarksQueue.peekFirst()?.let { showCoachMark(it) }
                    }
                }
            }
        }, 250)
    }

    override fun onCoachMarkViewPresent(coachMarkView: CoachMarkView) {

    }

    override fun onCoachMarkViewDismiss(coachMarkView: CoachMarkView) {
        // With no current mark, the next debounced pass shows the queue's head.
        currentCoachMark = null
        (coachMarkView.parent as? ViewGroup)?.removeView(coachMarkView)

    }
}
