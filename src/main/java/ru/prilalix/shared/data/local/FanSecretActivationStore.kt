/*
 * Contract for the persisted activation and entry-revealed flags.
 */
package ru.prilalix.shared.data.local

interface FanSecretActivationStore {
    fun isActivated(): Boolean

    fun setActivated(activated: Boolean)

    fun isEntryRevealed(): Boolean

    fun markEntryRevealed()
}
