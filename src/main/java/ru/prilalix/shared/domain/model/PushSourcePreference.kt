package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

/**
 * Per-source push preference: whether pushes from [sourceKey] are enabled.
 */
@Serializable
data class PushSourcePreference(
    val sourceKey: String,
    val pushEnabled: Boolean,
)
