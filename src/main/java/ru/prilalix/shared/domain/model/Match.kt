package ru.prilalix.shared.domain.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * kickoff needs an Instant serializer registered in the serializers module; properties with
 * defaults may be absent from decoded input.
 */
@Serializable
data class Match(
    val id: String,
    val competition: Competition,
    val opponent: Opponent,
    val isHome: Boolean,
    @Contextual val kickoff: Instant,
    val status: MatchStatus,
    val homeScore: Int?,
    val awayScore: Int?,
    val venue: String,
    val round: String,
    val minute: Int? = null,
    val events: List<MatchEvent> = emptyList(),
    val stats: List<MatchStat> = emptyList(),
    val lineups: MatchLineups? = null,
    val referee: String? = null,
    val attendance: String? = null,
)

/** Display name for the home side. */
val Match.homeName: String
    get() = if (isHome) "Ленинградец" else opponent.name

/** Display name for the away side. */
val Match.awayName: String
    get() = if (isHome) opponent.name else "Ленинградец"

/** Whether both scores are set for the match. */
val Match.hasScore: Boolean
    get() = homeScore != null && awayScore != null
