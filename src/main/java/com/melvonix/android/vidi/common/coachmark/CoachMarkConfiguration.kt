package com.melvonix.android.vidi.common.coachmark

import android.support.annotation.DrawableRes

/**
 * A configuration DTO object to initialize all attributes (arrow images, default texts) of the [CoachMark]
 */
class CoachMarkConfiguration {

    /**
     * Set membership follows Arrow equality. When an equal arrow is already held, add keeps the
     * existing one, so the first image set for a type stays in place.
     */
    private val arrows: HashSet<Arrow> = hashSetOf()

    var dismissMessage: String? = null

    /**
     * Get anchor view tooltip arrow image based on its [CoachMark.Position] specification
     */
    fun getHighlightArrow(position: CoachMark.Position): Arrow? =
            arrows.filterIsInstance<HighlightArrow>()
            .firstOrNull { it.position == position }

    /**
     * Get gesture arrow image based on its [ArrowType] specification
     */
    fun getGestureArrow(type: ArrowType) =
            arrows.firstOrNull { it.arrowType == type }

    /**
     * Set tooltip arrow image for [Coach mark][CoachMark] gesture
     *
     * @param type Type of the [ArrowType] to be associated in the arrow image resource
     * @param arrowImageRes Image resource id for the arrow image gesture to be mapped with given
     * type in the [CoachMark].
     */
    fun setArrowImageRes(type: ArrowType, @DrawableRes arrowImageRes: Int) {
        // Calling this again for the same type does not replace the image, because the existing
        // equal arrow is kept.
        val arrow = Arrow(type, arrowImageRes)
        arrows.add(arrow)
    }

    /**
     * Set tooltip arrow image for [CoachMark] indicator
     *
     * @param position Position of the indicator in the [CoachMark] tooltip view.
     * @param arrowImageRes Image resource id to display.
     */
    fun setArrowImageRes(position: CoachMark.Position, @DrawableRes arrowImageRes: Int) {
        // Every highlight arrow carries HIGHLIGHT, so only its position tells it apart in
        // getHighlightArrow.
        val arrow = HighlightArrow(ArrowType.HIGHLIGHT, arrowImageRes, position)
        arrows.add(arrow)
    }

    /**
     * A builder class to ease coach mark configuration setup in the application.
     */
    class Builder {

        private val configuration = CoachMarkConfiguration()

        /**
         * Set arrow images in the coach mark
         *
         * @param topLeftImageResource Top and top left position arrow image resource
         * @param topRightImageResource Top right position arrow image resource
         * @param bottomRightImageResource Bottom right position arrow image resource
         * @param bottomLeftImageResource Bottom and bottom left position arrow image resource
         */
        fun useArrowImageResources(
                @DrawableRes topLeftImageResource: Int,
                @DrawableRes topRightImageResource: Int,
                @DrawableRes bottomRightImageResource: Int,
                @DrawableRes bottomLeftImageResource: Int
        ): Builder {
            // TOP reuses the top-left image and BOTTOM reuses the bottom-left image. Six positions
            // are filled from four images.
            configuration.setArrowImageRes(CoachMark.Position.TOP, topLeftImageResource)
            configuration.setArrowImageRes(CoachMark.Position.TOP_LEFT, topLeftImageResource)
            configuration.setArrowImageRes(CoachMark.Position.TOP_RIGHT, topRightImageResource)
            configuration.setArrowImageRes(CoachMark.Position.BOTTOM_RIGHT, bottomRightImageResource)
            configuration.setArrowImageRes(CoachMark.Position.BOTTOM_LEFT, bottomLeftImageResource)
            configuration.setArrowImageRes(CoachMark.Position.BOTTOM, bottomLeftImageResource)
            return this
        }

        /**
         * Set arrow images for swipe
         *
         * @param swipeUpImageResource Swipe up arrow image resource
         * @param swipeDownImageResource Swipe down arrow image resource
         * @param swipeLeftImageResource Swipe left arrow image resource
         * @param swipeRightImageResource Swipe right arrow image resource
         */
        fun useSwipeGestureImageResources(
                @DrawableRes swipeUpImageResource: Int,
                @DrawableRes swipeDownImageResource: Int,
                @DrawableRes swipeLeftImageResource: Int,
                @DrawableRes swipeRightImageResource: Int
        ): Builder {
            configuration.setArrowImageRes(ArrowType.SWIPE_UP, swipeUpImageResource)
            configuration.setArrowImageRes(ArrowType.SWIPE_DOWN, swipeDownImageResource)
            configuration.setArrowImageRes(ArrowType.SWIPE_LEFT, swipeLeftImageResource)
            configuration.setArrowImageRes(ArrowType.SWIPE_RIGHT, swipeRightImageResource)
            return this
        }

        /**
         * Set dismiss message in the [CoachMark] tooltip
         *
         * @param message A String message to display
         */
        fun setDismissMessage(message: String): Builder {
            // Each call overwrites the previous message, so the last one wins.
            configuration.dismissMessage = message
            return this
        }

        /**
         * Return the configured [CoachMarkConfiguration].
         *
         * @return The configuration built by this builder
         */
        fun build(): CoachMarkConfiguration {
            // Returns the same instance every time, so later builder calls still change a
            // configuration that was already built.
            return configuration
        }
    }
}
