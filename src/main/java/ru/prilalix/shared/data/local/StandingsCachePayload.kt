/*
 * Serializable form of the cached standings, keyed by plain strings instead of StandingsMode.
 */
package ru.prilalix.shared.data.local

import kotlinx.serialization.Serializable
import kotlin.time.Instant
import ru.prilalix.shared.domain.model.LeaguePlayerStatCategory
import ru.prilalix.shared.domain.model.Standing

@Serializable
data class StandingsCachePayload(
    val standingsByMode: Map<String, List<Standing>> = emptyMap(),
    val leaguePlayerStats: List<LeaguePlayerStatCategory> = emptyList(),
    val scopeKey: String? = null,
    val savedAt: Instant? = null,
)
