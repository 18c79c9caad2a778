package com.melvonix.android.vidi.common.coachmark

/**
 * Arrow type enum object to identify the type of [CoachMark][CoachMark] arrow to be displayed
 */
enum class ArrowType {

    /**
     * Type of arrow that points from the tooltip to the highlighted anchor view.
     */
    HIGHLIGHT,

    /**
     * Type of arrow that should be pointing left to an anchor view.
     */
    SWIPE_LEFT,

    /**
     * Type of arrow that should be pointing right to an anchor view.
     */
    SWIPE_RIGHT,

    /**
     * Type of arrow that should be pointing up from down to an anchor view.
     */
    SWIPE_UP,

    /**
     * Type of arrow that should be pointing down from top to an anchor view.
     */
    SWIPE_DOWN
}
