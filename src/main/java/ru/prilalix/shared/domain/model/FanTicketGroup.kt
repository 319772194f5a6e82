/*
 * Serializable value grouping one event's issued tickets with its promo code, quantity limit,
 * return deadline and match snapshot.
 */
package ru.prilalix.shared.domain.model

import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Decoding needs a contextual Instant serializer registered in the module; a missing tickets field
 * decodes as an empty list.
 */
@Serializable
data class FanTicketGroup(
    val eventId: String,
    val entryPromoCode: String,
    val quantityUnlocked: Boolean,
    val allowedMax: Int,
    @Contextual val canReturnUntil: Instant,
    val snapshot: FanMatchSnapshot,
    val tickets: List<FanIssuedTicket> = emptyList(),
)
