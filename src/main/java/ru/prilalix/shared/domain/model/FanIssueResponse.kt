package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

/**
 * Response model for fan ticket issuance.
 */
@Serializable
data class FanIssueResponse(
    val tickets: List<FanIssuedTicket>
)
