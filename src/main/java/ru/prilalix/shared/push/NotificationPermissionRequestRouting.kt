/*
 * Decision helpers for the notification-permission flow. routeRequestPermissionEffect picks how a
 * request runs. permissionRequestFollowUpGranted then tells the caller whether it must report a
 * result itself. applyNotificationPermissionResult stores the outcome and then syncs registration.
 * On destroy, the resolve/apply pair decides whether a pending request on a
 * SingleFlightPermissionCallback gate completes as granted or has its waiters abandoned.
 */
package ru.prilalix.shared.push

/**
 * Routes a permission request:
 * - delegates to [platformRequest] when non-null;
 * - when null and [requiresRuntimePermission] is false, finishes with `true`;
 * - otherwise reports [RequestPermissionRouteResult.Unavailable] without calling [onFinished].
 */
internal fun routeRequestPermissionEffect(
    platformRequest: ((onFinished: (Boolean) -> Unit) -> Unit)?,
    requiresRuntimePermission: Boolean,
    onFinished: (Boolean) -> Unit,
): RequestPermissionRouteResult =
    when {
        // The platform launcher owns calling onFinished; this branch never calls it itself.
        platformRequest != null -> {
            platformRequest(onFinished)
            RequestPermissionRouteResult.LaunchedViaPlatform
        }
        // Reached only when no platform launcher was supplied.
        !requiresRuntimePermission -> {
            // No runtime permission is needed, so the request finishes at once as granted.
            onFinished(true)
            RequestPermissionRouteResult.FinishedWithoutPrompt
        }
        else -> {
            // onFinished is never called on this path; permissionRequestFollowUpGranted maps this
            // result to false.
            RequestPermissionRouteResult.Unavailable
        }
    }

/**
 * Follow-up grant after [routeRequestPermissionEffect]: `false` when the request was
 * unavailable, otherwise `null` because [routeRequestPermissionEffect] reports the result itself.
 */
internal fun permissionRequestFollowUpGranted(
    routeResult: RequestPermissionRouteResult,
): Boolean? =
    when (routeResult) {
        // null means onFinished already reported, or will report, the result, so no follow-up is
        // needed.
        RequestPermissionRouteResult.LaunchedViaPlatform -> null
        // onFinished(true) was already called on this route.
        RequestPermissionRouteResult.FinishedWithoutPrompt -> null
        // The caller must report false itself, since onFinished never ran on this route.
        RequestPermissionRouteResult.Unavailable -> false
    }

/** Persists [granted] as the preference, then re-syncs the registration with it. */
internal fun applyNotificationPermissionResult(
    granted: Boolean,
    persistPreference: (enabled: Boolean) -> Unit,
    syncRegistration: (enabled: Boolean) -> Unit,
) {
    // Both steps always get the same value; a denial stores the preference as off.
    persistPreference(granted)
    // Runs after persisting; if persistPreference throws, registration is not synced.
    syncRegistration(granted)
}

/**
 * Decides how an in-flight permission request is resolved on destroy: waiters are abandoned
 * while the runtime permission is still missing, otherwise the request completes as granted.
 */
internal fun resolveDestroyInFlightAction(
    requiresRuntimePermission: Boolean,
    permissionGranted: Boolean,
): DestroyInFlightAction =
    when {
        // Either no permission is needed or it is already granted, so the pending request can
        // finish as granted.
        !requiresRuntimePermission || permissionGranted ->
            DestroyInFlightAction.Complete(granted = true)
        else ->
            DestroyInFlightAction.AbandonWaiters
    }

/** Applies [action] to [gate]; returns whether a request was in flight. */
internal fun applyDestroyInFlightAction(
    gate: SingleFlightPermissionCallback,
    action: DestroyInFlightAction,
): Boolean =
    when (action) {
        is DestroyInFlightAction.Complete -> gate.completeIfInFlight(action.granted)
        // For example, with the runtime permission required and not granted, the action is
        // AbandonWaiters. The result is true only if a request was in flight.
        DestroyInFlightAction.AbandonWaiters -> gate.abandonIfInFlight()
    }
