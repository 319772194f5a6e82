package ru.prilalix.shared.presentation.fansecret

import kotlin.time.Instant
import ru.prilalix.shared.domain.model.FanIssuedTicket
import ru.prilalix.shared.domain.model.FanMatchSnapshot

/** Текущая сессия получения билета. */
data class FanSecretPromoSession(
    val eventId: String,
    val snapshot: FanMatchSnapshot,
    val quantityUnlocked: Boolean,
    val allowedMax: Int,
    val defaultTicketsPerDevice: Int,
    val canReturnUntil: Instant,
    val tickets: List<FanIssuedTicket>,
    /** Промокод, с которым открыта сессия. */
    val entryPromoCode: String,
)
