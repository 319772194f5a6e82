/*
 * Serializable model of one team's lineup: optional trainer, starters and substitutes.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class TeamLineup(
    val teamName: String,
    val trainer: String?,
    val starters: List<LineupPlayer>,
    val substitutes: List<LineupPlayer>,
)
