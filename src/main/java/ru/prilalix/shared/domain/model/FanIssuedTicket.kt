package ru.prilalix.shared.domain.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/**
 * Model describing a ticket issued to a fan.
 */
@OptIn(ExperimentalTime::class)
@Serializable
data class FanIssuedTicket(
    val id: String,
    val eventId: String,
    val status: FanIssuedTicketStatus,
    @Contextual val issuedAt: Instant,
    @Contextual val returnedAt: Instant? = null,
    val ownedByCaller: Boolean = true
)
