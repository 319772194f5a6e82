/*
 * Declares standings and league stat leaders as Flows, with suspend refreshes that default to
 * immediate success.
 */
package ru.prilalix.shared.domain.repository

import kotlinx.coroutines.flow.Flow
import ru.prilalix.shared.domain.model.LeaguePlayerStatCategory
import ru.prilalix.shared.domain.model.Standing
import ru.prilalix.shared.domain.model.StandingsMode

interface StandingsRepository {
    /**
     * Mode defaults to ALL; refreshStandings takes the same mode parameter.
     */
    fun getStandings(mode: StandingsMode = StandingsMode.ALL): Flow<List<Standing>>

    /** League-wide player stat leaders, grouped by category. */
    fun getLeaguePlayerStats(): Flow<List<LeaguePlayerStatCategory>>

    /** Pull-to-refresh entry point. Default no-op. */
    suspend fun refreshStandings(mode: StandingsMode = StandingsMode.ALL): Result<Unit> = Result.success(Unit)

    /**
     * Like refreshStandings, the default returns success without fetching.
     */
    suspend fun refreshLeaguePlayerStats(): Result<Unit> = Result.success(Unit)
}
