package ru.prilalix.shared.data.remote.backend

import java.util.concurrent.CancellationException

import ru.prilalix.shared.domain.model.PublicAppConfig
import ru.prilalix.shared.domain.model.PushPreferences

/**
 * Загружает публичную конфигурацию приложения и кэширует её.
 * При ошибке загрузки возвращает null.
 */
class AppConfigRepository(
    private val api: LeningradetsApi,
    private val installationIdProvider: () -> String?,
) {
    private var cached: PublicAppConfig? = null

    suspend fun fetch(force: Boolean = false): PublicAppConfig? {
        // Failures never overwrite cached, so a failed forced refresh returns null while
        // cachedConfig() keeps the previous value.
        if (cached != null && !force) return cached
        return runCatching { api.appConfig(installationIdProvider()) }
            .onSuccess { cached = it }
            .getOrNull()
    }

    fun cachedConfig(): PublicAppConfig? = cached

    /**
     * Отправить серверу настройки push-уведомлений.
     * Ошибки игнорируются, отмена корутины пробрасывается дальше.
     */
    suspend fun syncPushPreferences(prefs: PushPreferences) {
        try {
            api.updatePushPreferences(prefs)
        } catch (e: CancellationException) {
            // Rethrown before the Throwable catch so coroutine cancellation still propagates
            // instead of being swallowed.
            throw e
        } catch (e: Throwable) {
            // Ошибка синхронизации не критична
        }
    }
}
