/*
 * Shows a short snackbar saying the PDF could not be saved, replacing any snackbar already on
 * screen.
 */
package ru.prilalix.shared.ui.fansecret

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

suspend fun showSaveFailedSnackbar(snackbarHostState: SnackbarHostState) {
    // Without this dismissal, the new message would wait behind the current one, because
    // showSnackbar queues its messages.
    snackbarHostState.currentSnackbarData?.dismiss()
    snackbarHostState.showSnackbar(
        message = "Не удалось сохранить PDF",
        duration = SnackbarDuration.Short,
    )
}
