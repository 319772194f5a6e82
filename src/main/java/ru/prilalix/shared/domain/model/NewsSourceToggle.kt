/*
 * Serializable per-source settings record whose feed and push flags both default to true.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class NewsSourceToggle(
    val key: String,
    val displayName: String,
    val feedEnabled: Boolean = true,
    val pushEnabled: Boolean = true,
)
