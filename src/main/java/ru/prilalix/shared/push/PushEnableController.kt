/*
 * Serialises push enable and disable requests. Each call launches a coroutine that, under one
 * mutex, first runs syncPushPreferences and then registers or unregisters the token.
 */
package ru.prilalix.shared.push

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Syncs the news preference, then registers or unregisters the push token. Calls run one after
 * another in [scope]; a failure is reported to [warn] and does not stop the next call.
 */
class PushEnableController(
    private val scope: CoroutineScope,
    private val syncPushPreferences: suspend (Boolean) -> Unit,
    private val register: suspend () -> Unit,
    private val unregister: suspend () -> Unit,
    private val warn: (String, Throwable?) -> Unit,
) {
    private val mutex = Mutex()

    fun registerIfEnabled(newsEnabled: Boolean) {
        scope.launch {
            // The mutex keeps a later toggle from interleaving with an earlier one, so the last
            // call to take the lock decides the final state.
            mutex.withLock {
                runCatching { syncPushPreferences(newsEnabled) }
                    .onFailure { warn("Push preferences sync failed", it) }
                // Runs even when the preference sync failed, so the token state still follows
                // newsEnabled.
                runCatching { if (newsEnabled) register() else unregister() }
                    .onFailure { warn(if (newsEnabled) "Push token register failed" else "Push token unregister failed", it) }
            }
        }
    }
}
