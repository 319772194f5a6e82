/*
 * Passes the standings repository's flow of league player stat categories straight through, with
 * no mapping or filtering applied.
 */
package ru.prilalix.shared.usecase

import kotlinx.coroutines.flow.Flow
import ru.prilalix.shared.domain.model.LeaguePlayerStatCategory
import ru.prilalix.shared.domain.repository.StandingsRepository

class GetLeaguePlayerStatsUseCase(
    private val repository: StandingsRepository,
) {
    operator fun invoke(): Flow<List<LeaguePlayerStatCategory>> = repository.getLeaguePlayerStats()
}
