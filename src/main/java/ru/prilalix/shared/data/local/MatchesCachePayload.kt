/*
 * Serializable form of the matches cache; every property has a default, so JSON missing any key
 * still decodes to empty collections or null.
 */
package ru.prilalix.shared.data.local

import kotlin.time.Instant
import kotlinx.serialization.Serializable
import ru.prilalix.shared.domain.model.Match

@Serializable
internal data class MatchesCachePayload(
    val fixtures: List<Match> = emptyList(),
    val results: List<Match> = emptyList(),
    val matchDetails: Map<String, Match> = emptyMap(),
    val scopeKey: String? = null,
    val savedAt: Instant? = null,
)
