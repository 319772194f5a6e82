package ru.prilalix.shared.data.local

import kotlin.time.Instant
import ru.prilalix.shared.domain.model.CareerEntry
import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.model.StaffMember

/**
 * Слепок всего раздела «Команда» — состав, тренерский штаб, администрация, а
 * также профиль и карьера каждого игрока из [playerDetails] / [careers].
 */
data class TeamCacheSnapshot(
    val squad: List<Player>,
    val coaching: List<StaffMember>,
    val administration: List<StaffMember>,
    val playerDetails: Map<String, Player>,
    val careers: Map<String, List<CareerEntry>>,
    val scopeKey: String?,
    val savedAt: Instant?,
)
