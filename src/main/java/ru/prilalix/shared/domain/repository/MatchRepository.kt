/*
 * Declares match data access: fixture lists, result lists and per-match live updates arrive as
 * Flows, while single lookups are suspend calls.
 */
package ru.prilalix.shared.domain.repository

import kotlinx.coroutines.flow.Flow
import ru.prilalix.shared.domain.model.ContentResult
import ru.prilalix.shared.domain.model.Match

interface MatchRepository {
    fun getFixtures(): Flow<List<Match>>

    fun getResults(): Flow<List<Match>>

    /**
     * May return null.
     */
    suspend fun getById(id: String): Match?

    suspend fun refreshFixtures(): Result<Unit> = Result.success(Unit)

    /**
     * Like refreshFixtures, reports success by default without doing any work.
     */
    suspend fun refreshResults(): Result<Unit> = Result.success(Unit)

    fun observeLive(id: String): Flow<Match>

    /**
     * Returns a ContentResult wrapper, whereas getById returns a nullable Match.
     */
    suspend fun resolveById(id: String): ContentResult<Match>
}
