/*
 * Arrow whose equality also depends on its position.
 */
package com.melvonix.android.vidi.common.coachmark

class HighlightArrow(arrowType: ArrowType, arrowImageRes: Int, val position: CoachMark.Position) : Arrow(arrowType, arrowImageRes) {
    override fun equals(other: Any?): Boolean {
        return other is HighlightArrow && super.equals(other) && this.position == other.position
    }

    /**
     * Equal arrows share a position, so hashing only its ordinal stays consistent with equals.
     */
    override fun hashCode(): Int {
        return position.ordinal
    }
}
