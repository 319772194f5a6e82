package ru.prilalix.shared.data.remote.backend

/**
 * Android actual; DataSourceConfig.apiBaseUrl calls it on every read.
 */
internal fun platformApiBaseUrl(): String =
    "https://fan-api.example"
