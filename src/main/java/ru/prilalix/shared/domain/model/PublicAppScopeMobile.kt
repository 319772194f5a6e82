/*
 * Serializable record of team, league and season IDs, team name optional.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class PublicAppScopeMobile(
    val teamId: Int,
    val leagueId: Int,
    val seasonId: Long,
    val teamName: String? = null,
)
