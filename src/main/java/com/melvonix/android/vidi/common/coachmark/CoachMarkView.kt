/*
 * A full-screen overlay dims everything except an anchor shape and places an arrow image and a
 * message beside that shape. present() stores the coach mark and configuration and then calls
 * updateAnchorPath, which sorts the anchor into a screen region, requests a redraw and lays out
 * the arrow and then the text from the anchor's bounds. dispatchDraw paints the dim layer with the
 * anchor cut out. The view starts GONE and fades in when presented. A tap fades it out, removes it
 * from its parent and notifies the listener. Children are only repositioned once present() has set
 * a coach mark, so calling updateAnchorRect before present() moves only the cut-out.
 */
package com.melvonix.android.vidi.common.coachmark

import android.animation.Animator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

open class CoachMarkView(context: Context) : FrameLayout(context) {

    /**
     * Both callbacks run from animation end handlers: one after the fade-in finishes, one after
     * the fade-out finishes and the view has been removed. A cancelled animation fires neither.
     */
    interface Listener {
        fun onCoachMarkViewPresent(coachMarkView: CoachMarkView)
        fun onCoachMarkViewDismiss(coachMarkView: CoachMarkView)
    }

    /**
     * Shape cut out of the dim layer; while it is null, dispatchDraw draws only the children with
     * no dimming.
     */
    private var anchorPath: Path? = null
    /**
     * Set by updateAnchorPath and read by every placement branch in updateCoachMarkDisplay;
     * UNKNOWN until the first anchor is given.
     */
    private var position = CoachMark.Position.UNKNOWN
    private var coachMark: CoachMark? = null
    private var configuration: CoachMarkConfiguration? = null
    private var arrowImageView: ImageView? = null
    private var coachTextView: TextView? = null
    private var dismissTextView: TextView? = null

    open var listener: Listener? = null

    init {
        tag = TAG

        // Blocks descendants from taking focus, so focus cannot move onto the arrow or the text
        // views.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS

        // Hidden until present() fades it in.
        visibility = View.GONE

        setup()
    }

    /**
     * Creates the arrow, message and dismiss-hint children in that order, so later children draw
     * above earlier ones. Their sizes and margins are filled in later by updateCoachMarkDisplay.
     */
    fun setup() {
        arrowImageView = ImageView(context).apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(16, 16, 16, 16)

            addView(this)
        }

        coachTextView = TextView(context).apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            setTextColor(Color.WHITE)

            addView(this)
        }

        dismissTextView = TextView(context).apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            ).apply {
                // Converts 16 dp to pixels, e.g. a density of 2.0 gives a 32 px gap above the
                // bottom edge.
                bottomMargin = (16 * context.resources.displayMetrics.density).toInt()
            }
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            alpha = 0.5f

            addView(this)
        }

        // The click listener is on the overlay itself, so a tap anywhere on it starts the
        // fade-out.
        setOnClickListener {
            dismiss()
        }
    }

    /**
     * Paints the translucent backdrop before calling super, so the arrow and text children are
     * drawn on top of the dim layer.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        if (canvas == null) {
            super.dispatchDraw(canvas)

            return
        }

        // Without an anchor there is nothing to cut out, so only the children are drawn.
        anchorPath ?: run {
            super.dispatchDraw(canvas)

            return
        }

        val backgroundPaint = Paint().apply {
            color = Color.BLACK
            // 80% opacity gives an alpha of 204 out of 255.
            alpha = (255 * 0.8).toInt()
        }

        val backgroundPath = Path().apply {
            // With even-odd filling, the area covered by both the full-view rectangle and the
            // anchor path counts twice, so it stays unpainted and shows as a hole.
            fillType = Path.FillType.EVEN_ODD

            addRect(
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                Path.Direction.CW
            )

            anchorPath?.let { addPath(it) }
        }

        canvas.drawPath(backgroundPath, backgroundPaint)

        super.dispatchDraw(canvas)
    }

    /**
     * Classifies the anchor by comparing its bounds with half the display size from the display
     * metrics, not this view's size. On a 1080x1920 screen, bounds of left 100, top 200, width 300
     * and height 150 are not wider than 540, start left of 540 and end at 350 above 960, so they
     * give TOP_LEFT. An 800 px wide anchor would give TOP or BOTTOM only.
     */
    fun updateAnchorPath(anchorPath: Path) {
        this.anchorPath = anchorPath

        val anchorPathBounds = RectF().also {
            anchorPath.computeBounds(it, false)
        }

        context.resources.displayMetrics.also {
            position = if (anchorPathBounds.width() > it.widthPixels / 2) {
                when {
                    // TOP means the anchor's bottom edge lies in the upper half, so the arrow and
                    // text are placed below it; otherwise they go above it.
                    anchorPathBounds.top + anchorPathBounds.height() < it.heightPixels / 2 -> CoachMark.Position.TOP
                    else -> CoachMark.Position.BOTTOM
                }
            } else {
                when {
                    anchorPathBounds.left < it.widthPixels / 2 -> {
                        when {
                            anchorPathBounds.top + anchorPathBounds.height() < it.heightPixels / 2 -> CoachMark.Position.TOP_LEFT
                            else -> CoachMark.Position.BOTTOM_LEFT
                        }
                    }
                    else -> {
                        when {
                            anchorPathBounds.top + anchorPathBounds.height() < it.heightPixels / 2 -> CoachMark.Position.TOP_RIGHT
                            else -> CoachMark.Position.BOTTOM_RIGHT
                        }
                    }
                }
            }
        }

        // postInvalidate can be called from any thread and makes dispatchDraw redraw the new
        // cut-out.
        postInvalidate()

        // Layout and the dismiss text are only updated after present() has stored a coach mark.
        coachMark?.let {
            updateCoachMarkDisplay(it, anchorPathBounds)

            dismissTextView?.text = configuration?.dismissMessage
        }
    }

    /**
     * Computes margins in this FrameLayout's coordinates. The arrow is placed first, because the
     * text's size budget and margins are derived from the arrow's size and margins.
     */
    private fun updateCoachMarkDisplay(coachMark: CoachMark, anchorPathBounds: RectF) {
        context.resources.displayMetrics?.also { displayMetrics ->
            val arrow = when (coachMark.arrowType) {
                // Highlight arrows are chosen per screen region; gesture arrows are chosen per
                // arrow type. With no configuration, arrow is null and nothing below runs.
                ArrowType.HIGHLIGHT -> configuration?.getHighlightArrow(position)
                else -> configuration?.getGestureArrow(coachMark.arrowType)
            }

            arrow?.also { arrow ->
                arrowImageView?.also { arrowImageView ->
                    arrowImageView.setImageResource(arrow.arrowImageRes)

                    // Caps the arrow to a square a quarter of the screen width: 270x270 on a 1080
                    // px wide screen.
                    getMeasuredSizeFitting(
                        view = arrowImageView,
                        maxSize = Size(
                            (displayMetrics.widthPixels * 0.25).toInt(),
                            (displayMetrics.widthPixels * 0.25).toInt()
                        )
                    ).also { arrowImageSize ->
                        val arrowLayoutParams = LayoutParams(
                            arrowImageSize.width,
                            arrowImageSize.height
                        ).apply {
                            when (coachMark.arrowType) {
                                ArrowType.SWIPE_UP, ArrowType.SWIPE_DOWN -> {
                                    // Centers the arrow horizontally on the anchor. For left 100,
                                    // width 300 and a 270 px arrow, the margin is 100 + 150 - 135
                                    // = 115.
                                    leftMargin =
                                        (anchorPathBounds.left + anchorPathBounds.width() / 2f - arrowImageSize.width / 2f).toInt()

                                    topMargin = when (position) {
                                        // The arrow's center sits on the anchor's bottom edge, so
                                        // it overlaps the anchor by half its height.
                                        CoachMark.Position.TOP, CoachMark.Position.TOP_LEFT, CoachMark.Position.TOP_RIGHT -> (anchorPathBounds.bottom - arrowImageSize.height / 2f).toInt()
                                        CoachMark.Position.BOTTOM, CoachMark.Position.BOTTOM_LEFT, CoachMark.Position.BOTTOM_RIGHT -> (anchorPathBounds.top + arrowImageSize.height / 2f).toInt()
                                        else -> 0
                                    }
                                }
                                ArrowType.SWIPE_LEFT, ArrowType.SWIPE_RIGHT -> {
                                    leftMargin = when (position) {
                                        // For anchors on the left half, the arrow is centered on
                                        // the anchor's right edge; for the right half, on its left
                                        // edge.
                                        CoachMark.Position.TOP_LEFT, CoachMark.Position.BOTTOM_LEFT -> (anchorPathBounds.right - arrowImageSize.width / 2f).toInt()
                                        CoachMark.Position.TOP_RIGHT, CoachMark.Position.BOTTOM_RIGHT -> (anchorPathBounds.left - arrowImageSize.width / 2f).toInt()
                                        else -> (anchorPathBounds.left + anchorPathBounds.width() / 2f - arrowImageSize.width / 2f).toInt()
                                    }

                                    topMargin = when (position) {
                                        // Wide anchors only occur as TOP or BOTTOM, and they take
                                        // the same vertical offsets as the swipe-up and swipe-down
                                        // arrows.
                                        CoachMark.Position.TOP -> (anchorPathBounds.bottom - arrowImageSize.height / 2f).toInt()
                                        CoachMark.Position.BOTTOM -> (anchorPathBounds.top + arrowImageSize.height / 2f).toInt()
                                        else -> (anchorPathBounds.top + anchorPathBounds.height() / 2f - arrowImageSize.height / 2f).toInt()
                                    }
                                }
                                // The highlight arrow sits just outside the anchor: below it for
                                // top regions and above it for bottom regions. Horizontally it
                                // lines up with the anchor's left edge, its right edge, or 10% in
                                // from the left for wide anchors.
                                ArrowType.HIGHLIGHT -> {
                                    leftMargin = when (position) {
                                        CoachMark.Position.TOP_LEFT, CoachMark.Position.BOTTOM_LEFT -> anchorPathBounds.left.toInt()
                                        CoachMark.Position.TOP_RIGHT, CoachMark.Position.BOTTOM_RIGHT -> (anchorPathBounds.right - arrowImageSize.width).toInt()
                                        else -> (anchorPathBounds.left + anchorPathBounds.width() * 0.1).toInt()
                                    }

                                    topMargin = when (position) {
                                        CoachMark.Position.TOP, CoachMark.Position.TOP_LEFT, CoachMark.Position.TOP_RIGHT -> anchorPathBounds.bottom.toInt()
                                        CoachMark.Position.BOTTOM, CoachMark.Position.BOTTOM_LEFT, CoachMark.Position.BOTTOM_RIGHT -> (anchorPathBounds.top - arrowImageSize.height).toInt()
                                        else -> 0
                                    }
                                }
                                else -> {
                                }
                            }
                        }

                        // Assigning new layout params requests a fresh layout pass with these
                        // margins.
                        arrowImageView.layoutParams = arrowLayoutParams

                        coachTextView?.also { coachTextView ->
                            coachTextView.text = coachMark.message
                            // Text next to a right-side anchor is aligned to the end, so it hugs
                            // the arrow on its left.
                            coachTextView.textAlignment = when (position) {
                                CoachMark.Position.TOP_RIGHT, CoachMark.Position.BOTTOM_RIGHT -> TEXT_ALIGNMENT_VIEW_END
                                else -> TEXT_ALIGNMENT_INHERIT
                            }

                            // Text width stays within 90% of the screen width, leaving room for the arrow and its offset
                            var widthSize = (displayMetrics.widthPixels * 0.9).toInt() - arrowImageSize.width
                            // Narrows the text budget by the space already used on the arrow's
                            // side. Continuing the 1080 px example with a 270 px arrow: 972 - 270
                            // = 702, and TOP_LEFT with a left margin of 115 leaves 587. For right
                            // regions, the space right of the arrow is subtracted instead.
                            when (position) {
                                CoachMark.Position.TOP, CoachMark.Position.BOTTOM -> {
                                    widthSize -= arrowLayoutParams.leftMargin
                                }
                                CoachMark.Position.TOP_LEFT, CoachMark.Position.BOTTOM_LEFT -> {
                                    widthSize -= arrowLayoutParams.leftMargin
                                }
                                CoachMark.Position.TOP_RIGHT, CoachMark.Position.BOTTOM_RIGHT -> {
                                    widthSize -= displayMetrics.widthPixels - (arrowLayoutParams.leftMargin + arrowImageSize.width)
                                }
                                else -> {}
                            }

                            // Height is capped at the screen height minus the arrow's height;
                            // AT_MOST lets short messages keep their natural size.
                            getMeasuredSizeFitting(
                                view = coachTextView,
                                maxSize = Size(
                                    widthSize,
                                    displayMetrics.heightPixels - arrowImageSize.height
                                )
                            ).also { textSize ->
                                coachTextView.layoutParams = LayoutParams(
                                    textSize.width,
                                    textSize.height
                                ).apply {
                                    // The branch follows the arrow returned by the configuration,
                                    // which may differ from the coach mark's own arrow type.
                                    when (arrow.arrowType) {
                                        ArrowType.HIGHLIGHT -> {
                                            leftMargin = when (position) {
                                                // The text goes right of the arrow, or left of it
                                                // for right regions, and is vertically centered on
                                                // the arrow's outer end: its bottom for top regions,
                                                // its top for bottom regions.
                                                CoachMark.Position.TOP, CoachMark.Position.TOP_LEFT, CoachMark.Position.BOTTOM, CoachMark.Position.BOTTOM_LEFT -> arrowLayoutParams.leftMargin + arrowImageSize.width
                                                CoachMark.Position.TOP_RIGHT, CoachMark.Position.BOTTOM_RIGHT -> arrowLayoutParams.leftMargin - textSize.width
                                                else -> 0
                                            }

                                            topMargin = when (position) {
                                                CoachMark.Position.TOP, CoachMark.Position.TOP_LEFT, CoachMark.Position.TOP_RIGHT -> (arrowLayoutParams.topMargin + arrowImageSize.height - (textSize.height / 2f)).toInt()
                                                CoachMark.Position.BOTTOM, CoachMark.Position.BOTTOM_LEFT, CoachMark.Position.BOTTOM_RIGHT -> (arrowLayoutParams.topMargin - (textSize.height / 2f)).toInt()
                                                else -> 0
                                            }
                                        }
                                        ArrowType.SWIPE_UP, ArrowType.SWIPE_DOWN -> {
                                            // The text lines up with the same anchor edge as the
                                            // arrow's side. It goes below the arrow for top
                                            // corners and above the arrow for bottom corners.
                                            leftMargin = when (position) {
                                                CoachMark.Position.TOP_LEFT, CoachMark.Position.BOTTOM_LEFT -> anchorPathBounds.left.toInt()
                                                CoachMark.Position.TOP_RIGHT, CoachMark.Position.BOTTOM_RIGHT -> (anchorPathBounds.right - textSize.width).toInt()
                                                else -> 0
                                            }

                                            topMargin = when (position) {
                                                CoachMark.Position.TOP_LEFT, CoachMark.Position.TOP_RIGHT -> arrowLayoutParams.topMargin + arrowImageSize.height
                                                CoachMark.Position.BOTTOM_LEFT, CoachMark.Position.BOTTOM_RIGHT -> arrowLayoutParams.topMargin - textSize.height
                                                else -> 0
                                            }
                                        }
                                        ArrowType.SWIPE_LEFT, ArrowType.SWIPE_RIGHT -> {
                                            leftMargin = when (position) {
                                                // The text sits beside the arrow, on the side away
                                                // from the anchor, and is vertically centered on the
                                                // arrow's middle.
                                                CoachMark.Position.TOP_LEFT, CoachMark.Position.BOTTOM_LEFT -> arrowLayoutParams.leftMargin + arrowImageSize.width
                                                CoachMark.Position.TOP_RIGHT, CoachMark.Position.BOTTOM_RIGHT -> arrowLayoutParams.leftMargin - textSize.width
                                                else -> 0
                                            }
                                            topMargin = (arrowLayoutParams.topMargin + arrowImageSize.height / 2f - textSize.height / 2f).toInt()
                                        }
                                        else -> {

                                        }
                                    }

                                    // For gesture arrows on wide anchors, the text is sized to the
                                    // anchor's bounds and placed directly under the arrow. This
                                    // replaces the margins set in the branch above.
                                    if (arrow.arrowType != ArrowType.HIGHLIGHT) {
                                        arrayListOf(
                                            CoachMark.Position.TOP,
                                            CoachMark.Position.BOTTOM
                                        ).also { positions ->
                                            if (positions.contains(position)) {
                                                width = anchorPathBounds.width().toInt()
                                                height = anchorPathBounds.height().toInt()
                                                leftMargin = anchorPathBounds.left.toInt()
                                                topMargin = arrowLayoutParams.topMargin + arrowImageSize.height
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the cut-out as a rounded rectangle and re-runs placement. This can follow a moving
     * anchor after present().
     */
    fun updateAnchorRect(anchorRect: RectF) {
        Path().also { path ->
            path.addRoundRect(
                anchorRect,
                ANCHOR_RECT_BUFFER_RADII,
                Path.Direction.CW
            )

            updateAnchorPath(path)
        }
    }

    fun present(anchorPath: Path, coachMark: CoachMark, configuration: CoachMarkConfiguration? = null) {
        // Both fields are stored before updateAnchorPath, because its layout step reads them and
        // skips all placement while coachMark is null.
        this.configuration = configuration
        this.coachMark = coachMark

        updateAnchorPath(anchorPath)

        // Starts transparent before becoming visible, so the fade-in begins from nothing instead
        // of flashing fully opaque.
        alpha = 0f
        visibility = View.VISIBLE

        // The fade-in waits 250 ms and then runs for 350 ms; the presented callback fires only
        // when it ends.
        this.animate().alpha(1f).apply {
            duration = 350
            startDelay = 250
            setListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    listener?.onCoachMarkViewPresent(this@CoachMarkView)

                    // Detaches this one-shot listener from the finished animator once it has run.
                    animation?.removeListener(this)
                }

                override fun onAnimationStart(animation: Animator?) {}
                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationRepeat(animation: Animator?) {}
            })
        }
    }

    /**
     * Wraps the rectangle in the same rounded outline as updateAnchorRect before presenting.
     */
    fun present(anchorRect: RectF, coachMark: CoachMark, configuration: CoachMarkConfiguration? = null) {
        Path().also { path ->
            path.addRoundRect(
                anchorRect,
                ANCHOR_RECT_BUFFER_RADII,
                Path.Direction.CW
            )

            present(path, coachMark, configuration)
        }
    }

    /**
     * Fades out over 500 ms. At the end the view is hidden and detached from its parent if that
     * parent is a ViewGroup, and only then is the listener told.
     */
    fun dismiss() {
        this.animate().alpha(0f).apply {
            duration = 500
            setListener(object: Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    visibility = View.GONE

                    (parent as? ViewGroup)?.removeView(this@CoachMarkView)

                    listener?.onCoachMarkViewDismiss(this@CoachMarkView)

                    animation?.removeListener(this)
                }

                override fun onAnimationStart(animation: Animator?) {}
                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationRepeat(animation: Animator?) {}

            })
        }
    }

    /**
     * Measures the view with at most maxSize and returns its measured size.
     */
    private fun getMeasuredSizeFitting(view: View, maxSize: Size): Size {
        // AT_MOST lets the view report its natural size, up to the given width and height.
        view.measure(View.MeasureSpec.makeMeasureSpec(maxSize.width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(maxSize.height, View.MeasureSpec.AT_MOST))
        return Size(view.measuredWidth, view.measuredHeight)
    }

    companion object {
        /**
         * Assigned as the view tag in init, so a parent can look up the overlay by this tag.
         */
        val TAG: String = "com.melvonix.coachmark.CoachMarkView"
        /**
         * Eight values give an x and y radius for each of the four corners: 24 px rounding on
         * every corner.
         */
        private val ANCHOR_RECT_BUFFER_RADII = floatArrayOf(24f, 24f, 24f, 24f, 24f, 24f, 24f, 24f)
    }
}
