@file:JvmName("AppSectionKt")

package ru.prilalix.shared.domain.model

fun AppSection.title(): String =
    when (this) {
        AppSection.NEWS -> "Новости"
        AppSection.MATCHES -> "Матчи"
        AppSection.SQUAD -> "Команда"
        // PROFILE is shown as "Ещё" ("More"), not as a profile label.
        AppSection.PROFILE -> "Ещё"
    }
