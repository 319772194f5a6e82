/*
 * Serializable enum listing the kinds of event a MatchEvent can record.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class MatchEventType {
    GOAL,
    YELLOW_CARD,
    RED_CARD,
    SUBSTITUTION
}
