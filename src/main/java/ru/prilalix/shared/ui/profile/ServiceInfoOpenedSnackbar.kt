package ru.prilalix.shared.ui.profile

import androidx.compose.material3.SnackbarHostState

/** Показывает Snackbar `"Служебная информация открыта"`. */
public suspend fun SnackbarHostState.showServiceInfoOpened() {
    // Fixed text, shown through the same showLatest helper as the other profile messages.
    showLatest(this, "Служебная информация открыта")
}
