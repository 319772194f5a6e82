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

internal fun resolveColdStartPushAction(
    preferenceEnabled: Boolean,
    permissionGranted: Boolean,
    requiresRuntimePermission: Boolean,
    promptStartedThisSession: Boolean,
    /** null = never synced; otherwise the last enabled value that was synced. */
    lastSyncedEnabled: Boolean? = null,
): ColdStartPushAction {
    var desiredEnabled = preferenceEnabled
    // Preference on but permission missing: ask once per session, and never re-ask after a prompt
    // has started.
    if (requiresRuntimePermission && desiredEnabled && !permissionGranted) {
        if (promptStartedThisSession) return ColdStartPushAction.None
        return ColdStartPushAction.RequestPermission
    }
    if (requiresRuntimePermission && !permissionGranted) {
        desiredEnabled = false
    }

    // A null lastSyncedEnabled never equals a Boolean, so a never-synced install always syncs.
    if (lastSyncedEnabled == desiredEnabled) return ColdStartPushAction.None
    return ColdStartPushAction.SyncRegistration(desiredEnabled)
}
