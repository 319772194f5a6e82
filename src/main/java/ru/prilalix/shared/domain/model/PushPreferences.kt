package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

/** Настройки пушей. */
@Serializable
data class PushPreferences(
    val installationId: String,
    val newsPushEnabled: Boolean = true,
    val sourcePreferences: List<PushSourcePreference> = emptyList(),
)
