/*
 * Ends a drag on the ticket PDF by passing the drag state and release velocity to
 * dismissOrSpringBackTicketPdf.
 */
package ru.prilalix.shared.ui.fansecret

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The offset and job arrive as mutable state holders rather than plain values, so any update the
 * callee makes to them is visible to the caller; velocity is passed through unscaled.
 */
internal suspend fun settleTicketPdfDrag(
    dismissEnabled: Boolean,
    dismissThresholdPx: Float,
    dismissFlingPx: Float,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    springBackJob: MutableState<Job?>,
    dragOffsetPx: MutableFloatState,
    velocity: Float,
) {
    // Forwards every argument unchanged, only renaming velocity to velocityY.
    dismissOrSpringBackTicketPdf(
        dismissEnabled = dismissEnabled,
        dismissThresholdPx = dismissThresholdPx,
        dismissFlingPx = dismissFlingPx,
        onDismiss = onDismiss,
        scope = scope,
        springBackJob = springBackJob,
        dragOffsetPx = dragOffsetPx,
        velocityY = velocity,
    )
}
