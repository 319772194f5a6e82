/*
 * Exposes the match repository's live flow for one match id, emitting Match values as the
 * repository produces them.
 */
package ru.prilalix.shared.usecase

import kotlinx.coroutines.flow.Flow
import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.repository.MatchRepository

class ObserveLiveMatchUseCase(
    private val repository: MatchRepository,
) {
    operator fun invoke(id: String): Flow<Match> = repository.observeLive(id)
}
