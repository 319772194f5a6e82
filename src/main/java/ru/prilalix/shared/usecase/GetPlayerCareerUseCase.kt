/*
 * Resolves career entries for the given tmPlayerId through the squad repository and passes the
 * ContentResult back unchanged, so the caller handles every case.
 */
package ru.prilalix.shared.usecase

import ru.prilalix.shared.domain.model.CareerEntry
import ru.prilalix.shared.domain.model.ContentResult
import ru.prilalix.shared.domain.repository.SquadRepository

class GetPlayerCareerUseCase(
    private val repository: SquadRepository,
) {
    suspend operator fun invoke(tmPlayerId: String): ContentResult<List<CareerEntry>> =
        repository.resolveCareer(tmPlayerId)
}
