/*
 * Serializable player record whose placement and events fall back to null and an empty list when
 * absent from input.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

/**
 * Only number and placement accept null; every other field without a default must be present when
 * decoding.
 */
@Serializable
data class LineupPlayer(
    val id: String,
    val number: Int?,
    val name: String,
    val position: String,
    val captain: Boolean,
    val placement: String? = null,
    val events: List<MatchEventType> = emptyList(),
)
