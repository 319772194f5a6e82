/*
 * Maps the shared back-handling call onto Compose's BackHandler and passes the enabled flag and
 * callback through unchanged.
 */
package ru.prilalix.shared.ui.platform

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable

/**
 * Android version delegating to Compose BackHandler; when disabled, back presses pass through.
 */
@Composable
fun PlatformBackHandler(enabled: Boolean, onBack: () -> Unit) {
    BackHandler(enabled = enabled, onBack = onBack)
}
