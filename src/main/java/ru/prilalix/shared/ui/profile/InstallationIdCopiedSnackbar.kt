package ru.prilalix.shared.ui.profile

import androidx.compose.material3.SnackbarHostState

/** Показывает Snackbar `"Installation ID скопирован"`. */
public suspend fun SnackbarHostState.showInstallationIdCopied() {
    // Passes this host explicitly to showLatest, like the other profile Snackbar helpers.
    showLatest(this, "Installation ID скопирован")
}
