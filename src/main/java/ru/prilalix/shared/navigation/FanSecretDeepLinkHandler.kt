/*
 * Keeps at most one decoded fan-secret link pending until UI code consumes it, and exposes it as a
 * StateFlow for observers.
 */
package ru.prilalix.shared.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.prilalix.shared.data.local.FanSecretActivationStore

object FanSecretDeepLinkHandler {
    private val _pending = MutableStateFlow<FanSecretDeepLink?>(null)
    val pending: StateFlow<FanSecretDeepLink?> = _pending.asStateFlow()

    /**
     * Returns false without touching state when the URI does not decode; a newer link replaces any
     * link still pending.
     */
    fun handleDeepLink(uri: String, activationStore: FanSecretActivationStore? = null): Boolean {
        val link = FanSecretDeepLinkCodec.decode(uri) ?: return false
        activationStore?.markEntryRevealed()
        _pending.value = link
        return true
    }

    fun consume(): FanSecretDeepLink? {
        val link = _pending.value
        _pending.value = null
        return link
    }

    fun peek(): FanSecretDeepLink? = _pending.value
}
