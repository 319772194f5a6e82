/*
 * Sends the device's current push token to the backend or deletes it there, reading the
 * installation id, token and app version fresh on each call. Registering needs both an id and a
 * token, while unregistering needs only the token.
 */
package ru.prilalix.shared.push

import ru.prilalix.shared.data.remote.backend.LeningradetsApi
import ru.prilalix.shared.data.remote.backend.PushPlatform
import ru.prilalix.shared.data.remote.backend.PushTokenDeleteRequest
import ru.prilalix.shared.data.remote.backend.PushTokenRequest

/**
 * Регистрирует и удаляет текущий платформенный push-токен на бэкенде.
 */
class PushTokenRegistrar(
    private val api: LeningradetsApi,
    private val pushPlatformService: PushPlatformService,
    private val platform: PushPlatform,
    private val installationIdProvider: () -> String?,
    private val appVersionProvider: () -> String?,
) {
    /**
     * Тихий no-op, если нет installationId или [PushPlatformService.currentToken]
     * вернул `null`. Ошибки не поглощаются, а пробрасываются вызывающему.
     */
    suspend fun registerCurrentToken() {
        // The id is checked first, so a missing id skips the token lookup entirely.
        val installationId = installationIdProvider() ?: return
        val token = pushPlatformService.currentToken() ?: return
        // A null app version is passed into the request as it is.
        api.registerPushToken(
            PushTokenRequest(
                provider = token.provider,
                token = token.value,
                platform = platform,
                installationId = installationId,
                appVersion = appVersionProvider(),
            ),
        )
    }

    /**
     * No installation id is read here, so the token is deleted by its provider and value alone.
     */
    suspend fun unregisterCurrentToken() {
        val token = pushPlatformService.currentToken() ?: return
        api.unregisterPushToken(
            PushTokenDeleteRequest(
                provider = token.provider,
                token = token.value,
            ),
        )
    }
}
