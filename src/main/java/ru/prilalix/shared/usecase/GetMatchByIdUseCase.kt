/*
 * Looks up one match by id through the match repository and returns its ContentResult unchanged,
 * leaving every outcome to the caller.
 */
package ru.prilalix.shared.usecase

import ru.prilalix.shared.domain.model.ContentResult
import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.repository.MatchRepository

class GetMatchByIdUseCase(
    private val repository: MatchRepository,
) {
    suspend operator fun invoke(id: String): ContentResult<Match> = repository.resolveById(id)
}
