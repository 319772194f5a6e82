package ru.prilalix.shared.domain.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Self-contained snapshot of a fan's match.
 *
 * [opponentLogoUrl] defaults to `null` and [matchStatus] to [MatchStatus.SCHEDULED]
 * when absent from the serialized form.
 */
@Serializable
data class FanMatchSnapshot(
    val fnlMatchId: String,
    val leagueId: Int,
    val teamId: Int,
    val seasonId: Long,
    @Contextual val kickoffAt: Instant,
    val opponentId: String,
    val opponentName: String,
    val opponentShortName: String,
    val opponentLogoUrl: String? = null,
    /** `true` = home match, `false` = away. */
    val isHome: Boolean,
    val competitionName: String,
    val venue: String,
    val round: String,
    /** Current match lifecycle state. Defaults to [MatchStatus.SCHEDULED]. */
    val matchStatus: MatchStatus = MatchStatus.SCHEDULED,
)
