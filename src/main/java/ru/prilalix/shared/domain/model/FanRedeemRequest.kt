/*
 * Serializable redeem payload: promo code and installation ID are required, and phone defaults to
 * null.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class FanRedeemRequest(
    val promoCode: String,
    val installationId: String,
    val phone: String? = null,
)
