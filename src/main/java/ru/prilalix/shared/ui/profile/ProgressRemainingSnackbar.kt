package ru.prilalix.shared.ui.profile

import androidx.compose.material3.SnackbarHostState

/** Показывает Snackbar `"Осталось N нажатий до служебной информации"`. */
public suspend fun SnackbarHostState.showProgressRemaining(result: DeveloperUnlockCounter.Result) {
    // Throws ClassCastException for any result other than Progress, so pass only Progress here.
    val remaining = (result as DeveloperUnlockCounter.Result.Progress).remaining
    showLatest(this, "Осталось $remaining нажатий до служебной информации")
}
