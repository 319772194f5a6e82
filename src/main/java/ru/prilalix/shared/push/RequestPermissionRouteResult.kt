package ru.prilalix.shared.push

/**
 * Как платформа обработала запрос разрешения на push: исход уже известен без
 * диалога (FinishedWithoutPrompt), запущен системный диалог
 * (LaunchedViaPlatform) или запрос недоступен (Unavailable).
 */
sealed interface RequestPermissionRouteResult {
    /**
     * Исход известен без показа системного диалога.
     */
    data object FinishedWithoutPrompt : RequestPermissionRouteResult

    /**
     * Системный диалог запущен; исход придёт отдельно.
     */
    data object LaunchedViaPlatform : RequestPermissionRouteResult

    /**
     * Part of a sealed interface, so an exhaustive `when` over these results must handle this
     * case.
     */
    data object Unavailable : RequestPermissionRouteResult
}
