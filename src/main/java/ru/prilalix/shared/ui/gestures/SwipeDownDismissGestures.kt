/*
 * Holds the thresholds and the decision rules for dismissing a full-screen view by dragging it
 * down.
 */
package ru.prilalix.shared.ui.gestures

import androidx.compose.ui.unit.dp

/**
 * Порог свайпа вниз для закрытия полноэкранных экранов.
 */
object SwipeDownDismissGestures {
    /**
     * These values are in dp, so callers convert them to pixels before passing them to
     * shouldDismiss.
     */
    val dismissDragThreshold = 120.dp
    val dismissFlingVelocity = 900.dp

    fun shouldClearVerticalDrag(isScrollInProgress: Boolean, pageChanged: Boolean): Boolean =
        isScrollInProgress || pageChanged

    /**
     * Either check alone is enough: with a 900 px fling threshold, a 50 px drag at velocity 1000
     * dismisses the view.
     */
    fun shouldDismiss(
        offsetPx: Float,
        thresholdPx: Float,
        velocityY: Float,
        flingVelocityPx: Float,
    ): Boolean = offsetPx >= thresholdPx || velocityY >= flingVelocityPx
}
