/*
 * State of the toggle; notifications count as on only when the preference and the permission are
 * both true.
 */
package ru.prilalix.shared.ui.platform

data class PushPermissionToggleState(
    val preferenceEnabled: Boolean,
    val permissionGranted: Boolean,
    val permissionRequestInFlight: Boolean = false,
) {
    val isEnabled: Boolean
        get() = preferenceEnabled && permissionGranted
}
