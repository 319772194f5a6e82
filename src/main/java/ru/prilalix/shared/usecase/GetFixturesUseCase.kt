/*
 * Exposes the match repository's fixtures flow as is, so collectors receive each list it emits.
 */
package ru.prilalix.shared.usecase

import kotlinx.coroutines.flow.Flow
import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.repository.MatchRepository

class GetFixturesUseCase(
    private val repository: MatchRepository,
) {
    operator fun invoke(): Flow<List<Match>> = repository.getFixtures()
}
