/*
 * Stores a team's squad, staff, player details, careers, scope key and save time as one
 * serializable cache record.
 */
package ru.prilalix.shared.data.local

import kotlinx.serialization.Serializable
import ru.prilalix.shared.domain.model.CareerEntry
import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.model.StaffMember
import kotlin.time.Instant

/**
 * Defaults let decoding of input lacking a field yield empty collections or null instead of
 * failing.
 */
@Serializable
internal data class TeamCachePayload(
    val squad: List<Player> = emptyList(),
    val coaching: List<StaffMember> = emptyList(),
    val administration: List<StaffMember> = emptyList(),
    val playerDetails: Map<String, Player> = emptyMap(),
    val careers: Map<String, List<CareerEntry>> = emptyMap(),
    val scopeKey: String? = null,
    val savedAt: Instant? = null,
)
