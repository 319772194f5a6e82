package ru.prilalix.shared.domain.model

/**
 * Adding a constant requires a branch in title(), whose when is exhaustive.
 */
enum class AppSection {
    NEWS,
    MATCHES,
    SQUAD,
    PROFILE,
}
