package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

/** One row of the league table; [isOurTeam] marks the club's own row. */
@Serializable
data class Standing(
    val position: Int,
    val teamName: String,
    val played: Int,
    val won: Int,
    val drawn: Int,
    val lost: Int,
    val goalsFor: Int,
    val goalsAgainst: Int,
    val points: Int,
    val isOurTeam: Boolean,
)
