/*
 * Serializable record of one player's numeric value for a league statistic, with team name,
 * optional team id, logo and value suffix.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class LeaguePlayerStat(
    val playerId: Int,
    val playerName: String,
    val teamId: Int?,
    val teamName: String,
    val value: Double,
    val valueSuffix: String = "",
    val teamLogoUrl: String? = null,
)
