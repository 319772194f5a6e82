/*
 * Forwards PushPlatformService calls to the AndroidPushBridge hooks, doing nothing or returning
 * null when a hook is unset.
 */
package ru.prilalix.shared.push

internal class AndroidPushPlatformService : PushPlatformService {
    override fun initialize() = AndroidPushBridge.initializer?.invoke() ?: Unit
    override suspend fun currentToken(): PushToken? = AndroidPushBridge.tokenProvider?.invoke()
}
