package ru.prilalix.shared.domain.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class PublicAppConfig(
    @Contextual
    val updatedAt: Instant,
    val scope: PublicAppScopeMobile,
    val features: AppFeaturesPublic,
    /** Переключатели источников новостей; по умолчанию пустой список. */
    val newsSources: List<NewsSourceToggle> = emptyList(),
    /** Сведения об обновлении приложения; null, если их нет. */
    val update: AppUpdateInfo? = null,
)
