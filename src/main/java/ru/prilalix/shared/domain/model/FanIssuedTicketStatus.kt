package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

/**
 * Ticket status for fan-issued tickets.
 */
@Serializable
enum class FanIssuedTicketStatus {
    /**
     * Serialized by constant name, so renaming a constant changes the wire format.
     */
    ISSUED,
    RETURNED
}
