/*
 * Serializable feature flags; missing fields default to live matches off, news push on.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class AppFeaturesPublic(
    val liveMatches: Boolean = false,
    val newsPushEnabled: Boolean = true,
)
