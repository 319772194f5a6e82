package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

/**
 * detail and minuteLabel have defaults, so serialized input may omit them; they then decode as
 * null.
 */
@Serializable
data class MatchEvent(
    val minute: Int,
    val type: MatchEventType,
    val home: Boolean,
    val player: String,
    val detail: String? = null,
    /** Pre-formatted minute label for the event, if any. */
    val minuteLabel: String? = null,
)
