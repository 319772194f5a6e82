package ru.prilalix.shared.data.local

import kotlin.time.Instant
import ru.prilalix.shared.domain.model.FanMyTicketsResponse
import ru.prilalix.shared.domain.model.FanSecretConfig

/**
 * Кэшированный снимок секрета и билетов.
 */
data class FanSecretTicketsCacheSnapshot(
    val installationId: String,
    val config: FanSecretConfig?,
    val tickets: FanMyTicketsResponse,
    val postMatchGraceSeconds: Int,
    val savedAt: Instant?,
    val ticketsListed: Boolean = true,
)
