/*
 * Enum of news categories, serialized through a custom serializer, with a Russian display label
 * for each.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable(with = LenientNewsCategorySerializer::class)
enum class NewsCategory {
    CLUB,
    TEAM,
    MATCH,
    TRANSFER,
    INTERVIEW,
}

/**
 * The when is exhaustive, so adding a category won't compile until it gets a label here.
 */
fun NewsCategory.displayName(): String = when (this) {
    NewsCategory.CLUB -> "Клуб"
    NewsCategory.TEAM -> "Команда"
    NewsCategory.MATCH -> "Матч"
    NewsCategory.TRANSFER -> "Трансферы"
    NewsCategory.INTERVIEW -> "Интервью"
}
