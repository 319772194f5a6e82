/*
 * Serializable titled list of player stat entries sharing one value label.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class LeaguePlayerStatCategory(
    val title: String,
    val valueLabel: String,
    val players: List<LeaguePlayerStat>,
)
