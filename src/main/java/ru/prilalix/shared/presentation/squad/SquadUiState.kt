/*
 * Immutable state for a squad screen that holds four independent sections: roster, players with
 * stats, coaching staff and administration, each with its own loading, error, stale and refreshing
 * flags.
 */
package ru.prilalix.shared.presentation.squad

import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.model.StaffMember

/**
 * A default instance shows roster, coaching and administration as loading with empty lists, while
 * stats start out not loading.
 */
data class SquadUiState(
    val isLoading: Boolean = true,
    val isStatsLoading: Boolean = false,
    val isCoachingLoading: Boolean = true,
    val isAdministrationLoading: Boolean = true,
    val players: List<Player> = emptyList(),
    val playersWithStats: List<Player> = emptyList(),
    val coaching: List<StaffMember> = emptyList(),
    val administration: List<StaffMember> = emptyList(),
    val squadError: Boolean = false,
    val statsError: Boolean = false,
    val coachingError: Boolean = false,
    val administrationError: Boolean = false,
    val isSquadStale: Boolean = false,
    val isStatsStale: Boolean = false,
    val isCoachingStale: Boolean = false,
    val isAdministrationStale: Boolean = false,
    val isRefreshingRoster: Boolean = false,
    val isRefreshingStats: Boolean = false,
    val isRefreshingCoaching: Boolean = false,
    val isRefreshingAdministration: Boolean = false,
)
