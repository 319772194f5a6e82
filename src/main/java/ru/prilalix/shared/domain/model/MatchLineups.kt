/*
 * Serializable pair of TeamLineup values, one for the home side and one for away.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class MatchLineups(
    val home: TeamLineup,
    val away: TeamLineup,
)
