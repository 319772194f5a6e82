/*
 * Gives the media viewer its pull-down-to-close thresholds and decisions by forwarding each value
 * and call unchanged to SwipeDownDismissGestures.
 */
package ru.prilalix.shared.ui.news

import ru.prilalix.shared.ui.gestures.SwipeDownDismissGestures

/**
 * Pull-down-to-close tuning for the fullscreen media viewer.
 *
 * Delegates to [SwipeDownDismissGestures].
 */
object NewsMediaViewerGestures {
    val dismissDragThreshold = SwipeDownDismissGestures.dismissDragThreshold

    val dismissFlingVelocity = SwipeDownDismissGestures.dismissFlingVelocity

    /**
     * Arguments are passed on in the same order, and the dismiss rule itself is decided by
     * SwipeDownDismissGestures.
     */
    fun shouldDismiss(
        offsetPx: Float,
        thresholdPx: Float,
        velocityY: Float,
        flingVelocityPx: Float,
    ): Boolean = SwipeDownDismissGestures.shouldDismiss(offsetPx, thresholdPx, velocityY, flingVelocityPx)

    fun shouldClearVerticalDrag(isScrollInProgress: Boolean, pageChanged: Boolean): Boolean =
        SwipeDownDismissGestures.shouldClearVerticalDrag(isScrollInProgress, pageChanged)
}
