/*
 * Exposes the squad repository's player flow unchanged; GetSquadStatsUseCase is the one-shot
 * counterpart with statistics.
 */
package ru.prilalix.shared.usecase

import kotlinx.coroutines.flow.Flow
import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.repository.SquadRepository

class GetSquadUseCase(
    private val repository: SquadRepository,
) {
    operator fun invoke(): Flow<List<Player>> = repository.getSquad()
}
