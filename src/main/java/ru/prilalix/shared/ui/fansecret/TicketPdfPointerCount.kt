/*
 * Keeps a shared state value equal to the number of pointers currently pressed, so gesture rules
 * can react to multi-touch.
 */
package ru.prilalix.shared.ui.fansecret

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.trackTicketPdfPointerCount(
    pointerCount: MutableIntState,
) {
    // Loops until the pointer-input coroutine is cancelled, so it never returns normally.
    while (true) {
        // The Initial pass sees each event before other handlers consume it.
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        val pressedCount = event.changes.count { it.pressed }
        pointerCount.intValue = pressedCount
    }
}
