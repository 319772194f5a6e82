/*
 * One suspend helper for profile screens; it returns only once the new short snackbar is gone.
 */
package ru.prilalix.shared.ui.profile

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

/** Dismisses the snackbar on screen, so this message shows now instead of queueing behind it. */
internal suspend fun showLatest(snackbarHostState: SnackbarHostState, message: String) {
    // When nothing is showing, currentSnackbarData is null and the safe call skips the dismiss.
    snackbarHostState.currentSnackbarData?.dismiss()
    snackbarHostState.showSnackbar(
        message = message,
        duration = SnackbarDuration.Short,
    )
}
