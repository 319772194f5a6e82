/*
 * In-memory form of the cached standings, keyed by StandingsMode instead of strings; scopeKey and
 * savedAt may be null.
 */
package ru.prilalix.shared.data.local

import kotlin.time.Instant
import ru.prilalix.shared.domain.model.LeaguePlayerStatCategory
import ru.prilalix.shared.domain.model.Standing
import ru.prilalix.shared.domain.model.StandingsMode

data class StandingsCacheSnapshot(
    val standingsByMode: Map<StandingsMode, List<Standing>>,
    val leaguePlayerStats: List<LeaguePlayerStatCategory>,
    val scopeKey: String?,
    val savedAt: Instant?,
)
