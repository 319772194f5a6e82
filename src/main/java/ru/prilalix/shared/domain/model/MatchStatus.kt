/*
 * Serializable enum of three match states: scheduled, live or finished.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class MatchStatus {
    SCHEDULED,
    LIVE,
    FINISHED,
}
