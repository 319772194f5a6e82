/*
 * Serializable record pairing one statistic's label with integer values for the home and away
 * sides.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class MatchStat(
    val label: String,
    val homeValue: Int,
    val awayValue: Int,
)
