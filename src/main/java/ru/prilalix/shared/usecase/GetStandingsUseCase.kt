/*
 * Forwards the requested StandingsMode to the repository's standings flow, and calling it with no
 * argument requests StandingsMode.ALL.
 */
package ru.prilalix.shared.usecase

import kotlinx.coroutines.flow.Flow
import ru.prilalix.shared.domain.model.Standing
import ru.prilalix.shared.domain.model.StandingsMode
import ru.prilalix.shared.domain.repository.StandingsRepository

class GetStandingsUseCase(
    private val repository: StandingsRepository,
) {
    operator fun invoke(mode: StandingsMode = StandingsMode.ALL): Flow<List<Standing>> =
        repository.getStandings(mode)
}
