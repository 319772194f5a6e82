package ru.prilalix.shared.data.remote.backend

/**
 * Идентификаторы по умолчанию, размеры страниц и адрес бэкенда.
 */
object BackendConstants {
    const val DEFAULT_TEAM_ID: Int = 291

    const val DEFAULT_LEAGUE_ID: Int = 200

    const val NEWS_PAGE_SIZE: Int = 9

    /**
     * Сколько матчей команды грузить за один запрос.
     */
    const val MATCH_RESULTS_PAGE_SIZE: Int = 100

    /**
     * Season id по умолчанию.
     */
    const val DEFAULT_SEASON_ID: Long = 1107L

    /**
     * Same value as AndroidBackendConfig.API_BASE_URL; change both together to keep them aligned.
     */
    const val PROD_BASE_URL: String = "https://api.example"
}
