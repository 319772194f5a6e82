/*
 * Wraps the device push SDK; on Android, createPushPlatformService returns
 * AndroidPushPlatformService.
 */
package ru.prilalix.shared.push

/** Platform push SDK: set-up and the current device token. */
interface PushPlatformService {
    fun initialize()
    suspend fun currentToken(): PushToken?
}

fun createPushPlatformService(): PushPlatformService = AndroidPushPlatformService()
