/*
 * Resolves the API base URL from a JVM system property, else a fixed default.
 */
package ru.prilalix.shared.data.remote.backend

internal fun platformApiBaseUrl(): String =
    System.getProperty("leningradets.apiBaseUrl") ?: "https://fan-api.example"
