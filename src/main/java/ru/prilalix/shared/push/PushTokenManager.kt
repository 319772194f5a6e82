package ru.prilalix.shared.push

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.prilalix.shared.data.remote.backend.AppConfigRepository
import ru.prilalix.shared.di.installationIdProvider
import ru.prilalix.shared.domain.model.PushPreferences

/**
 * Регистрирует текущий push-токен на бэкенде и снимает его регистрацию,
 * синхронизируя настройки news-уведомлений через [PushEnableController].
 */
class PushTokenManager : KoinComponent {
    private val registrar: PushTokenRegistrar by inject()
    private val appConfigRepository: AppConfigRepository by inject()

    /**
     * SupervisorJob keeps the scope alive after a failed child, so one failed register or
     * unregister call does not cancel later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * With no installation id the preference sync is skipped. Otherwise it always sends an empty
     * sourcePreferences list alongside the news flag.
     */
    private val controller = PushEnableController(
        scope = scope,
        syncPushPreferences = { newsEnabled ->
            installationIdProvider()?.let { installationId ->
                appConfigRepository.syncPushPreferences(
                    PushPreferences(
                        installationId = installationId,
                        newsPushEnabled = newsEnabled,
                        sourcePreferences = emptyList(),
                    ),
                )
            }
        },
        register = { registrar.registerCurrentToken() },
        unregister = { registrar.unregisterCurrentToken() },
        warn = ::logPushWarning,
    )

    /**
     * @param newsEnabled текущее значение флага news-уведомлений, передаётся
     * вызывающей стороной.
     */
    fun registerIfEnabled(newsEnabled: Boolean) {
        controller.registerIfEnabled(newsEnabled)
    }

    /**
     * Повторная доставка токена: читаем последнее сохранённое значение флага
     * напрямую.
     */
    fun onTokenRefreshed() {
        // A token refresh has no caller-supplied flag, so the stored news setting is read here
        // instead.
        registerIfEnabled(isNewsNotificationsEnabled())
    }
}
