/*
 * The reducer's next state, plus effects for the caller, none by default.
 */
package ru.prilalix.shared.ui.platform

data class PushPermissionToggleTransition(
    val state: PushPermissionToggleState,
    val effects: List<PushPermissionToggleEffect> = emptyList(),
)
