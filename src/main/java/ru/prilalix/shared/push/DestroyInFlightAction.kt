package ru.prilalix.shared.push

/** How [SingleFlightPermissionCallback] in-flight state is resolved when the component is destroyed. */
internal sealed interface DestroyInFlightAction {
    /**
     * resolveDestroyInFlightAction only builds this with granted = true.
     */
    data class Complete(val granted: Boolean) : DestroyInFlightAction
    data object AbandonWaiters : DestroyInFlightAction
}
