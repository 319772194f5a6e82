/*
 * Holds the backend API base address as a compile-time constant.
 */
package ru.prilalix.shared.data.remote.backend

object AndroidBackendConfig {
    const val API_BASE_URL: String = "https://api.example"
}
