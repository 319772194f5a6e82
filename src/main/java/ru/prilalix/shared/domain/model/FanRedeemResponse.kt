/*
 * Serializable result of a fan redemption, holding the match snapshot, ticket limits, issued
 * tickets and return deadline; canReturnUntil needs a contextual Instant serializer registered in
 * the format.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class FanRedeemResponse(
    val eventId: String,
    val snapshot: FanMatchSnapshot,
    val quantityUnlocked: Boolean,
    val allowedMax: Int,
    val defaultTicketsPerDevice: Int,
    @Contextual val canReturnUntil: Instant,
    val tickets: List<FanIssuedTicket>,
    val entryPromoCode: String,
)
