package ru.prilalix.shared.data.remote.backend

/**
 * Адрес внешнего API.
 */
object DataSourceConfig {
    /** Адрес API берётся из платформенной реализации. */
    val apiBaseUrl: String get() = platformApiBaseUrl()
}
