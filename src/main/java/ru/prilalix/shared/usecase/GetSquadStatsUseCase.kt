/*
 * Fetches the squad with statistics in one suspending call, unlike GetSquadUseCase, which returns
 * a flow.
 */
package ru.prilalix.shared.usecase

import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.repository.SquadRepository

class GetSquadStatsUseCase(
    private val repository: SquadRepository,
) {
    suspend operator fun invoke(): List<Player> = repository.getSquadWithStats()
}
