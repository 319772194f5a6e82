/*
 * Serializable snapshot pairing a tickets response with installation id, optional config and save
 * metadata.
 */
package ru.prilalix.shared.data.local

import kotlin.time.Instant

import kotlinx.serialization.Serializable

import ru.prilalix.shared.domain.model.FanMyTicketsResponse
import ru.prilalix.shared.domain.model.FanSecretConfig

/**
 * Fields with defaults may be absent when decoding.
 */
@Serializable
internal data class FanSecretTicketsCachePayload(
    val installationId: String,
    val config: FanSecretConfig? = null,
    val tickets: FanMyTicketsResponse,
    val postMatchGraceSeconds: Int = 0,
    val savedAt: Instant? = null,
    val ticketsListed: Boolean = true,
)
