/*
 * Immutable value holding fixtures, results, keyed match details, an optional scope key and an
 * optional save time; unlike the payload, every field must be passed.
 */
package ru.prilalix.shared.data.local

import kotlin.time.Instant
import ru.prilalix.shared.domain.model.Match

data class MatchesCacheSnapshot(
    val fixtures: List<Match>,
    val results: List<Match>,
    val matchDetails: Map<String, Match>,
    val scopeKey: String?,
    val savedAt: Instant?,
)
