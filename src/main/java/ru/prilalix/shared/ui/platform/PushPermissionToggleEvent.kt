/*
 * Inputs to the reducer: a permission status observed together with the stored preference, user
 * enable or disable requests, and a permission request's outcome.
 */
package ru.prilalix.shared.ui.platform

sealed interface PushPermissionToggleEvent {
    data class PermissionObserved(
        val granted: Boolean,
        val preferenceEnabled: Boolean,
    ) : PushPermissionToggleEvent

    data object EnableRequested : PushPermissionToggleEvent
    data object DisableRequested : PushPermissionToggleEvent
    data class PermissionRequestFinished(val granted: Boolean) : PushPermissionToggleEvent
}
