/*
 * Returns the coaching staff list from the squad repository in one suspending call, without
 * changes.
 */
package ru.prilalix.shared.usecase

import ru.prilalix.shared.domain.model.StaffMember
import ru.prilalix.shared.domain.repository.SquadRepository

class GetCoachingStaffUseCase(
    private val repository: SquadRepository,
) {
    suspend operator fun invoke(): List<StaffMember> = repository.getCoachingStaff()
}
