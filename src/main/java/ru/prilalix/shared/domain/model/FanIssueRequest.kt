/*
 * Serializable issue request in which quantity defaults to 1 and mode to INITIAL when they are not
 * given.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class FanIssueRequest(
    val installationId: String,
    val promoCode: String,
    val quantity: Int = 1,
    val mode: FanIssueMode = FanIssueMode.INITIAL
)
