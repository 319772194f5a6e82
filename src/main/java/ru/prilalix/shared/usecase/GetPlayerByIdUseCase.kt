/*
 * Resolves one player by id through the squad repository and returns the ContentResult as given,
 * leaving every outcome to the caller.
 */
package ru.prilalix.shared.usecase

import ru.prilalix.shared.domain.model.ContentResult
import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.repository.SquadRepository

class GetPlayerByIdUseCase(
    private val repository: SquadRepository,
) {
    suspend operator fun invoke(id: String): ContentResult<Player> = repository.resolveById(id)
}
