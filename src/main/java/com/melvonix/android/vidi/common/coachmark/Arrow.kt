package com.melvonix.android.vidi.common.coachmark

import android.support.annotation.DrawableRes

/**
 * Arrow class object for [CoachMark] implementation.
 *
 * Arrows are considered equal when they share the same [ArrowType]. Use [HighlightArrow] for
 * position based tooltip arrows.
 */
open class Arrow(val arrowType: ArrowType,
                 @DrawableRes val arrowImageRes: Int) {

    /**
     * Equality looks only at arrowType, so two arrows of the same type but with different image
     * resources are equal.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? Arrow)?.let {
            return it.arrowType == arrowType
        } ?: false
    }

    /**
     * Equal arrows share a type, so the type's ordinal keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        return arrowType.ordinal
    }
}
