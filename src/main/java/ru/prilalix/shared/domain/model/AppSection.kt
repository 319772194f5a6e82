/*
 * Enumerates app sections, each mapped to a Russian display title.
 */
package ru.prilalix.shared.domain.model

enum class AppSection {
    NEWS,
    MATCHES,
    SQUAD,
    PROFILE,
}

/**
 * Exhaustive when: a new constant won't compile until given a title.
 */
fun AppSection.title(): String =
    when (this) {
        AppSection.NEWS -> "Новости"
        AppSection.MATCHES -> "Матчи"
        AppSection.SQUAD -> "Команда"
        AppSection.PROFILE -> "Ещё"
    }
