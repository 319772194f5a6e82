package ru.prilalix.shared.push

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Tests the pure decision functions behind notification permission. They cover what a cold start
 * does given the saved preference, the permission, and the last synced value; how a permission
 * request is routed and followed up; and how a request still open when the activity is destroyed
 * is settled.
 */
class PushPermissionRulesTest {
    @Test
    fun coldStartAsksOnceAndSyncsOnlyChanges() {
        // The defaults describe a device that needs the runtime permission, has never prompted,
        // and has never synced.
        fun resolve(preference: Boolean, granted: Boolean, runtime: Boolean = true, prompted: Boolean = false, lastSynced: Boolean? = null) =
            resolveColdStartPushAction(preference, granted, runtime, prompted, lastSynced)
        // Wanted, not granted, never asked: ask.
        assertEquals(ColdStartPushAction.RequestPermission, resolve(preference = true, granted = false))
        // Already asked once: no second prompt.
        assertEquals(ColdStartPushAction.None, resolve(preference = true, granted = false, prompted = true))
        // Preference off and nothing synced yet: register the off state.
        assertEquals(ColdStartPushAction.SyncRegistration(false), resolve(preference = false, granted = false))
        // Preference off and false already synced: nothing changed, so no sync whatever the
        // permission.
        assertEquals(ColdStartPushAction.None, resolve(preference = false, granted = true, lastSynced = false))
        // Wanted and granted, but false was the last synced value: sync true.
        assertEquals(ColdStartPushAction.SyncRegistration(true), resolve(preference = true, granted = true, lastSynced = false))
        assertEquals(ColdStartPushAction.None, resolve(preference = true, granted = true, lastSynced = true))
        // Below Android 13 there is nothing to ask for.
        assertEquals(ColdStartPushAction.SyncRegistration(true), resolve(preference = true, granted = false, runtime = false))
    }

    @Test
    fun permissionRequestRouting() {
        val finished = mutableListOf<Boolean>()
        var platformCallback: ((Boolean) -> Unit)? = null
        // With a launcher present and the permission needed, the request goes to the platform, and
        // finished waits for its callback.
        assertEquals(RequestPermissionRouteResult.LaunchedViaPlatform, routeRequestPermissionEffect({ platformCallback = it }, true, finished::add))
        assertTrue("the platform answers later", finished.isEmpty())
        // The platform answering false records the first result.
        platformCallback!!(false)
        // No runtime permission needed: finished gets true at once, with no prompt.
        assertEquals(RequestPermissionRouteResult.FinishedWithoutPrompt, routeRequestPermissionEffect(null, false, finished::add))
        // The permission is needed but there is no launcher: the result is Unavailable, and
        // finished is not called, as the list below shows.
        val unavailable = routeRequestPermissionEffect(null, true, finished::add)
        assertEquals(RequestPermissionRouteResult.Unavailable, unavailable)
        assertEquals(listOf(false, true), finished)
        assertEquals(false, permissionRequestFollowUpGranted(unavailable))
        // Null means the answer is still to come from the platform callback.
        assertNull(permissionRequestFollowUpGranted(RequestPermissionRouteResult.LaunchedViaPlatform))

        val steps = mutableListOf<String>()
        // The result is persisted before it is synced.
        applyNotificationPermissionResult(false, { steps += "persist $it" }, { steps += "sync $it" })
        assertEquals(listOf("persist false", "sync false"), steps)
    }

    @Test
    fun requestInFlightAtDestroy() {
        // Only the caller that opens the request gets true from begin; later callers wait on the
        // same answer.
        val gate = SingleFlightPermissionCallback()
        val answers = mutableListOf<Boolean>()
        assertTrue(gate.begin(answers::add))
        assertFalse("a second caller joins the open request", gate.begin(answers::add))
        // Destroyed with the permission granted: every waiter gets true, and apply reports that it
        // acted.
        assertTrue(applyDestroyInFlightAction(gate, resolveDestroyInFlightAction(requiresRuntimePermission = true, permissionGranted = true)))
        assertEquals(listOf(true, true), answers)

        gate.begin(answers::add)
        // Destroyed without the grant: apply still acts, but it drops the waiters instead of
        // answering them.
        assertTrue(applyDestroyInFlightAction(gate, resolveDestroyInFlightAction(requiresRuntimePermission = true, permissionGranted = false)))
        assertEquals("waiters are dropped unanswered", 2, answers.size)
        assertFalse(gate.isInFlight)
        // No runtime permission is needed, so there is nothing to settle and apply returns false.
        assertFalse(applyDestroyInFlightAction(gate, resolveDestroyInFlightAction(requiresRuntimePermission = false, permissionGranted = false)))
    }
}
