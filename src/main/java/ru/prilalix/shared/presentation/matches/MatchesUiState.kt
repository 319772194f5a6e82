/*
 * Holds one immutable snapshot of the matches screen: lists of fixtures, results, standings and
 * player stats, plus error, stale and refreshing flags for each section.
 */
package ru.prilalix.shared.presentation.matches

import ru.prilalix.shared.domain.model.LeaguePlayerStatCategory
import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.model.Standing

/**
 * The defaults describe the first load: isLoading is true, every list is empty and every other
 * flag is false. Fixtures and results share one error flag and one stale flag but have separate
 * refreshing flags.
 */
data class MatchesUiState(
    val isLoading: Boolean = true,
    val fixtures: List<Match> = emptyList(),
    val results: List<Match> = emptyList(),
    val standings: List<Standing> = emptyList(),
    val leaguePlayerStats: List<LeaguePlayerStatCategory> = emptyList(),
    val matchesError: Boolean = false,
    val standingsError: Boolean = false,
    val playerStatsError: Boolean = false,
    val isMatchesStale: Boolean = false,
    val isStandingsStale: Boolean = false,
    val isPlayerStatsStale: Boolean = false,
    val isRefreshingFixtures: Boolean = false,
    val isRefreshingResults: Boolean = false,
    val isRefreshingStandings: Boolean = false,
    val isRefreshingPlayerStats: Boolean = false
)
