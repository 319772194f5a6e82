/*
 * Pure reducer that maps the current state and one event to a next state plus effects for the
 * caller to run; it does no I/O itself. Observations reconcile the state with what the system and
 * the store report, enable and disable come from the user, and PermissionRequestFinished settles a
 * request that this reducer started. permissionRequestInFlight links the two: only the branch that
 * emits RequestPermission sets it, and a finished result that arrives while it is clear is
 * ignored.
 */
package ru.prilalix.shared.ui.platform

internal fun reducePushPermissionToggle(
    state: PushPermissionToggleState,
    event: PushPermissionToggleEvent,
): PushPermissionToggleTransition = when (event) {
    is PushPermissionToggleEvent.PermissionObserved -> when {
        // A grant observed while a request is pending completes that request as an enable.
        // event.preferenceEnabled is ignored here, since it may still hold the false saved when
        // the request began.
        event.granted && state.permissionRequestInFlight -> {
            val nextState = PushPermissionToggleState(
                preferenceEnabled = true,
                permissionGranted = true,
                permissionRequestInFlight = false,
            )
            PushPermissionToggleTransition(
                state = nextState,
                effects = listOf(
                    PushPermissionToggleEffect.PersistPreference(true),
                    PushPermissionToggleEffect.SyncRegistration(true),
                ),
            )
        }

        // Granted with no request pending: the stored preference is taken as it is, and nothing is
        // persisted.
        event.granted -> {
            val nextState = state.copy(
                preferenceEnabled = event.preferenceEnabled,
                permissionGranted = true,
                permissionRequestInFlight = false,
            )
            PushPermissionToggleTransition(
                state = nextState,
                effects = buildList {
                    // Registration syncs only when the combined flag flips. Example: preference
                    // true and permission false, then a grant is observed with preference true, so
                    // isEnabled goes from false to true and SyncRegistration(true) is emitted.
                    if (nextState.isEnabled != state.isEnabled) {
                        add(PushPermissionToggleEffect.SyncRegistration(nextState.isEnabled))
                    } else if (!event.preferenceEnabled && state.preferenceEnabled) {
                        // Preference was turned off; make sure the registration is dropped as well.
                        add(PushPermissionToggleEffect.SyncRegistration(false))
                    }
                },
            )
        }

        // Permission is missing but the preference stays on, so a later granted observation flips
        // isEnabled and syncs true.
        event.preferenceEnabled -> {
            val nextState = state.copy(
                preferenceEnabled = true,
                permissionGranted = false,
                permissionRequestInFlight = false,
            )
            PushPermissionToggleTransition(
                state = nextState,
                effects = if (state.isEnabled) {
                    listOf(PushPermissionToggleEffect.SyncRegistration(false))
                } else {
                    emptyList()
                },
            )
        }

        // A denial seen while a request is pending leaves it pending (copy keeps the flag); its own
        // result settles it.
        else -> PushPermissionToggleTransition(
            state = state.copy(
                preferenceEnabled = false,
                permissionGranted = false,
            ),
        )
    }

    PushPermissionToggleEvent.EnableRequested -> when {
        state.permissionGranted -> PushPermissionToggleTransition(
            state = state.copy(
                preferenceEnabled = true,
            ),
            effects = listOf(
                PushPermissionToggleEffect.PersistPreference(true),
                PushPermissionToggleEffect.SyncRegistration(true),
            ),
        )

        // A pending request swallows repeated enables. Otherwise, false is persisted until the
        // outcome is known, and permission is requested.
        state.permissionRequestInFlight -> PushPermissionToggleTransition(state = state)

        else -> PushPermissionToggleTransition(
            state = state.copy(
                preferenceEnabled = false,
                permissionRequestInFlight = true,
            ),
            effects = listOf(
                PushPermissionToggleEffect.PersistPreference(false),
                PushPermissionToggleEffect.RequestPermission,
            ),
        )
    }

    // Disable applies unconditionally and clears any pending request, so that request's later
    // result is ignored by the check below.
    PushPermissionToggleEvent.DisableRequested -> PushPermissionToggleTransition(
        state = state.copy(
            preferenceEnabled = false,
            permissionRequestInFlight = false,
        ),
        effects = listOf(
            PushPermissionToggleEffect.PersistPreference(false),
            PushPermissionToggleEffect.SyncRegistration(false),
        ),
    )

    is PushPermissionToggleEvent.PermissionRequestFinished -> {
        if (!state.permissionRequestInFlight) {
            PushPermissionToggleTransition(state = state)
        } else {
            // Built fresh, so the outcome alone sets both flags. Example: a denial gives
            // preference false and permission false, persists false, and emits no sync.
            val nextState = PushPermissionToggleState(
                preferenceEnabled = event.granted,
                permissionGranted = event.granted,
                permissionRequestInFlight = false,
            )
            PushPermissionToggleTransition(
                state = nextState,
                effects = buildList {
                    add(PushPermissionToggleEffect.PersistPreference(event.granted))
                    if (event.granted) {
                        add(PushPermissionToggleEffect.SyncRegistration(true))
                    }
                },
            )
        }
    }
}
