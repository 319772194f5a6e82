/*
 * Checks reducePushPermissionToggle, a pure reducer. It takes a state of the news-push preference
 * and the system grant plus an event, and returns a new state and a list of effects in the order
 * they must run. Enabling without a grant persists off and asks for permission; the answer, an
 * observed grant or a disable then settles the pending request. Registration is synced only when
 * the combination of preference and grant flips.
 */
package ru.prilalix.shared.ui.platform

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.prilalix.shared.ui.platform.PushPermissionToggleEffect.PersistPreference
import ru.prilalix.shared.ui.platform.PushPermissionToggleEffect.RequestPermission
import ru.prilalix.shared.ui.platform.PushPermissionToggleEffect.SyncRegistration
import ru.prilalix.shared.ui.platform.PushPermissionToggleEvent.DisableRequested
import ru.prilalix.shared.ui.platform.PushPermissionToggleEvent.EnableRequested
import ru.prilalix.shared.ui.platform.PushPermissionToggleEvent.PermissionObserved
import ru.prilalix.shared.ui.platform.PushPermissionToggleEvent.PermissionRequestFinished
import ru.prilalix.shared.ui.platform.PushPermissionToggleState as State

class PushPermissionToggleReducerTest {
    @Test
    fun enablingWithoutPermissionAsksOnceAndFollowsTheAnswer() {
        // Without a grant, enabling persists the preference as off and asks for permission; the
        // preference turns on only once permission is granted.
        val asking = reducePushPermissionToggle(State(preferenceEnabled = false, permissionGranted = false), EnableRequested)
        assertEquals(listOf(PersistPreference(false), RequestPermission), asking.effects)
        // A second enable while the request is pending returns the same state with no effects, so
        // the system is asked only once.
        assertEquals(PushPermissionToggleTransition(asking.state), reducePushPermissionToggle(asking.state, EnableRequested))

        assertEquals(
            PushPermissionToggleTransition(State(true, true), listOf(PersistPreference(true), SyncRegistration(true))),
            reducePushPermissionToggle(asking.state, PermissionRequestFinished(true)),
        )
        // A refusal leaves both values off and only persists the preference as off, with no sync.
        assertEquals(
            PushPermissionToggleTransition(State(false, false), listOf(PersistPreference(false))),
            reducePushPermissionToggle(asking.state, PermissionRequestFinished(false)),
        )
        // A denial seen before the answer leaves the request pending.
        val seenDenied = reducePushPermissionToggle(asking.state, PermissionObserved(false, false))
        // An observed denial does not end the request, so the later grant still settles it with
        // persist and sync.
        assertEquals(listOf(PersistPreference(true), SyncRegistration(true)), reducePushPermissionToggle(seenDenied.state, PermissionRequestFinished(true)).effects)
        // A grant seen on return from the system settings settles the request as well.
        assertEquals(listOf(PersistPreference(true), SyncRegistration(true)), reducePushPermissionToggle(asking.state, PermissionObserved(true, false)).effects)

        // Disabling while the request is pending ends it, persisting off and syncing the
        // registration off.
        val cancelled = reducePushPermissionToggle(asking.state, DisableRequested)
        assertEquals(listOf(PersistPreference(false), SyncRegistration(false)), cancelled.effects)
        // After the disable, no request is pending, so a grant arriving late leaves the state as
        // it is and emits nothing.
        assertEquals("a late answer is dropped", PushPermissionToggleTransition(cancelled.state), reducePushPermissionToggle(cancelled.state, PermissionRequestFinished(true)))

        // When permission is already granted, enabling persists the preference and syncs at once,
        // without asking.
        assertEquals(listOf(PersistPreference(true), SyncRegistration(true)), reducePushPermissionToggle(State(false, true), EnableRequested).effects)
    }

    @Test
    fun observedPermissionSyncsOnlyWhenTheEffectiveStateFlips() {
        val on = State(preferenceEnabled = true, permissionGranted = true)
        // Taking the grant away while the preference is on turns the effective state off, so the
        // only effect is a sync; nothing is persisted, because the preference is unchanged.
        val revoked = reducePushPermissionToggle(on, PermissionObserved(granted = false, preferenceEnabled = true))
        assertEquals(PushPermissionToggleTransition(State(true, false), listOf(SyncRegistration(false))), revoked)
        // Seeing the same combination again flips nothing, so the reducer emits no effects.
        assertEquals(emptyList<PushPermissionToggleEffect>(), reducePushPermissionToggle(revoked.state, PermissionObserved(false, true)).effects)
        assertEquals(listOf(SyncRegistration(true)), reducePushPermissionToggle(revoked.state, PermissionObserved(true, true)).effects)
        assertEquals(emptyList<PushPermissionToggleEffect>(), reducePushPermissionToggle(on, PermissionObserved(true, true)).effects)
        // Seeing the preference off while the grant holds also flips the effective state off and
        // syncs it.
        assertEquals(listOf(SyncRegistration(false)), reducePushPermissionToggle(on, PermissionObserved(true, false)).effects)
    }
}
