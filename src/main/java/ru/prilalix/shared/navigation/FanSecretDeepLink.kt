/*
 * Holds a decoded fan-secret link: its access mode, an optional token and an optional promo code.
 */
package ru.prilalix.shared.navigation

data class FanSecretDeepLink(
    val auth: FanSecretDeepLinkAuth,
    val openUnlockToken: String? = null,
    val promoCode: String? = null,
)
