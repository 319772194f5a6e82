/*
 * Work the reducer asks its caller to do: save the preference, sync registration, or request
 * permission.
 */
package ru.prilalix.shared.ui.platform

sealed interface PushPermissionToggleEffect {
    data class PersistPreference(val enabled: Boolean) : PushPermissionToggleEffect
    data class SyncRegistration(val enabled: Boolean) : PushPermissionToggleEffect
    data object RequestPermission : PushPermissionToggleEffect
}
