/*
 * Parsed activation flags; the defaults describe a fresh, unactivated state.
 */
package ru.prilalix.shared.data.local

internal data class FanSecretActivationSnapshot(
    val installationId: String? = null,
    val activated: Boolean = false,
    val entryRevealed: Boolean = false,
)
