package ru.prilalix.shared.push

/** What to do about push registration when the app process starts. */
internal sealed interface ColdStartPushAction {
    data object None : ColdStartPushAction
    data object RequestPermission : ColdStartPushAction

    /**
     * When runtime permission is required but missing, enabled is always false.
     */
    data class SyncRegistration(
        val enabled: Boolean,
    ) : ColdStartPushAction
}
