/*
 * Holds the pure rules for zooming, panning and paging a ticket PDF viewer, so callers pass in the
 * current scale, pointer count and offsets. Scale is clamped to the range 1 to 4, and being zoomed
 * turns off pager scrolling and swipe dismissal while turning on panning. A double tap toggles
 * between unzoomed and 2.5x, and offsetAfterDoubleTap computes the pan that keeps the tapped point
 * fixed.
 */
package ru.prilalix.shared.ui.gestures

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import kotlin.math.abs

internal object TicketPdfGestures {
    const val MinScale = 1f
    const val MaxScale = 4f
    const val DoubleTapZoomScale = 2.5f
    /**
     * A scale such as 1.005 left over from clamping or float drift still counts as unzoomed.
     */
    const val ZoomedEpsilon = 0.01f
    const val PagerSnapPositionalThreshold = 0.2f

    fun isZoomed(scale: Float): Boolean = scale > MinScale + ZoomedEpsilon

    /**
     * For example, a scale of 3 times a pinch change of 1.5 gives 4.5, which is clamped to 4.
     */
    fun nextScale(current: Float, zoomChange: Float): Float =
        (current * zoomChange).coerceIn(MinScale, MaxScale)

    /**
     * The pager scrolls only when the view is unzoomed, at most one finger is down and no vertical
     * dismiss drag is in progress.
     */
    fun pagerScrollEnabled(scale: Float, pointerCount: Int, dragOffsetPx: Float): Boolean =
        !isZoomed(scale) &&
            pointerCount < 2 &&
            dragOffsetPx == 0f

    fun dismissEnabled(scale: Float, pointerCount: Int): Boolean =
        !isZoomed(scale) && pointerCount < 2

    fun canPanContent(scale: Float): Boolean = isZoomed(scale)

    fun scaleAfterDoubleTap(current: Float): Float =
        if (isZoomed(current)) MinScale else DoubleTapZoomScale

    fun isDoubleTap(
        previousUptimeMillis: Long,
        previousPosition: Offset,
        currentUptimeMillis: Long,
        currentPosition: Offset,
        timeoutMillis: Long,
        minTimeMillis: Long,
        maxDistancePx: Float,
    ): Boolean {
        // A zero time or an unspecified position means there was no earlier tap to pair with.
        if (previousUptimeMillis <= 0L || previousPosition == Offset.Unspecified) {
            return false
        }
        val dt = currentUptimeMillis - previousUptimeMillis
        // Both bounds are inclusive, so taps too quick to be separate or too slow to be paired are
        // both rejected.
        if (dt < minTimeMillis || dt > timeoutMillis) return false
        val dx = currentPosition.x - previousPosition.x
        val dy = currentPosition.y - previousPosition.y
        // Euclidean distance: taps 30 px right and 40 px down are 50 px apart.
        return kotlin.math.sqrt(dx * dx + dy * dy) <= maxDistancePx
    }

    fun shouldCommitDoubleTap(
        previousUptimeMillis: Long,
        previousPosition: Offset,
        currentUptimeMillis: Long,
        currentPosition: Offset,
        timeoutMillis: Long,
        minTimeMillis: Long,
        maxDistancePx: Float,
        sawSecondPointer: Boolean,
        dragDistancePx: Float,
        touchSlopPx: Float,
    ): Boolean {
        // A pinch that happened during the tap must not toggle the zoom.
        if (sawSecondPointer) return false
        // Movement beyond the touch slop makes this a drag, not a tap.
        if (!isStationaryTap(dragDistancePx, touchSlopPx)) return false
        return isDoubleTap(
            previousUptimeMillis = previousUptimeMillis,
            previousPosition = previousPosition,
            currentUptimeMillis = currentUptimeMillis,
            currentPosition = currentPosition,
            timeoutMillis = timeoutMillis,
            minTimeMillis = minTimeMillis,
            maxDistancePx = maxDistancePx,
        )
    }

    fun isStationaryTap(dragDistancePx: Float, touchSlopPx: Float): Boolean =
        abs(dragDistancePx) <= touchSlopPx

    // Keeps the tapped point under the finger while changing scale.
    fun offsetAfterDoubleTap(
        tap: Offset,
        viewportSize: Size,
        fromScale: Float,
        toScale: Float,
        currentOffset: Offset,
    ): Offset {
        // Returning to minimum scale recenters the content.
        if (!canPanContent(toScale)) return Offset.Zero
        // Keeps the divisor at 1 or more, so a zero or too-small fromScale cannot blow up the
        // ratio.
        val safeFrom = fromScale.coerceAtLeast(MinScale)
        val viewportCenter = Offset(
            x = viewportSize.width / 2f,
            y = viewportSize.height / 2f,
        )
        val tapRelativeToCenter = tap - viewportCenter
        val pointInContent = tapRelativeToCenter - currentOffset
        // Scales the tap's content position by toScale/fromScale, then shifts so it stays under
        // the finger. For a 1000x1000 viewport, a tap at (700,500) going from 1x to 2.5x with zero
        // offset gives (200,0) minus (500,0), which is (-300,0).
        return tapRelativeToCenter - pointInContent * (toScale / safeFrom)
    }
}
