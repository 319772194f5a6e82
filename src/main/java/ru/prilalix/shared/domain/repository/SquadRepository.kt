/*
 * Declares squad data access: a Flow of players, suspend lookups of players, staff and careers,
 * and refresh calls whose defaults succeed without work.
 */
package ru.prilalix.shared.domain.repository

import kotlinx.coroutines.flow.Flow
import ru.prilalix.shared.domain.model.CareerEntry
import ru.prilalix.shared.domain.model.ContentResult
import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.model.StaffMember

interface SquadRepository {
    fun getSquad(): Flow<List<Player>>

    suspend fun getSquadWithStats(): List<Player>

    suspend fun getById(id: String): Player?

    suspend fun getCoachingStaff(): List<StaffMember>

    suspend fun getAdministration(): List<StaffMember>

    /**
     * Career is keyed by tmPlayerId, a separate identifier from the id passed to getById.
     */
    suspend fun getCareer(tmPlayerId: String): List<CareerEntry>

    suspend fun refreshSquad(): Result<Unit> = Result.success(Unit)

    suspend fun refreshSquadStats(): Result<Unit> = Result.success(Unit)

    suspend fun refreshCoachingStaff(): Result<Unit> = Result.success(Unit)

    suspend fun refreshAdministration(): Result<Unit> = Result.success(Unit)

    /**
     * Wraps the lookup in ContentResult, unlike the nullable Player from getById.
     */
    suspend fun resolveById(id: String): ContentResult<Player>

    suspend fun resolveCareer(tmPlayerId: String): ContentResult<List<CareerEntry>>
}
