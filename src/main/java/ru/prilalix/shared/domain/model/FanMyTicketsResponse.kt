/*
 * Serializable reply with a required phone-bound flag; the mask defaults to null, and groups to
 * empty.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class FanMyTicketsResponse(
    val phoneBound: Boolean,
    val phoneMask: String? = null,
    val groups: List<FanTicketGroup> = emptyList(),
)
