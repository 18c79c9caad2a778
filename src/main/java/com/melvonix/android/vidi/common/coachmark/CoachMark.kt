/*
 * Holds one coach mark tooltip, meaning its anchor view id, arrow type, message and optional
 * identifier, and treats two marks as the same when their anchor view ids match. The nested
 * Position enum names where the tooltip sits relative to that anchor.
 */
package com.melvonix.android.vidi.common.coachmark

import android.support.annotation.IdRes

/**
 * Tooltip and coach mark data object structure
 */
data class CoachMark (@IdRes val anchorViewId: Int,
                      val arrowType: ArrowType,
                      val message: String,
                      val identifier: String? = null) {

    /**
     * Arrow type, message and identifier are ignored here, so two marks on one anchor compare
     * equal and a hash set holding both keeps only the first added.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? CoachMark)?.let {
            return it.anchorViewId == anchorViewId
        } ?: false
    }

    /**
     * Uses the anchor id itself, so marks that are equal always share a hash.
     */
    override fun hashCode(): Int {
        return anchorViewId
    }

    override fun toString(): String {
        return "CoachMark(anchorViewId=$anchorViewId, arrowType=$arrowType, message=$message, " +
                "identifier=$identifier)"
    }

    /**
     * The position of the **tooltip** relative to the anchor view
     */
    enum class Position {
        TOP,
        BOTTOM,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        UNKNOWN
    }
}
