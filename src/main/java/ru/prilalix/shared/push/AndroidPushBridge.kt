/*
 * Mutable holder for optional push initialization and token-lookup hooks, both starting null.
 */
package ru.prilalix.shared.push

object AndroidPushBridge {
    var tokenProvider: (suspend () -> PushToken?)? = null
    var initializer: (() -> Unit)? = null
}
