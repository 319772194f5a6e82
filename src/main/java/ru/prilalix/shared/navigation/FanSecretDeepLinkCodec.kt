package ru.prilalix.shared.navigation

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/** Версионированный Base64URL payload для внутренних `leningradets://fs/<payload>` ссылок фан-секрета. */
@OptIn(ExperimentalEncodingApi::class)
object FanSecretDeepLinkCodec {
    private val base64Url = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT)

    fun encode(link: FanSecretDeepLink): String {
        // A blank or whitespace-only promo is treated as absent.
        val promo = link.promoCode?.trim()?.takeIf { it.isNotEmpty() }
        // Fields are joined with '|', so neither field may contain it; a violation throws
        // IllegalArgumentException.
        require(promo == null || '|' !in promo) { "promo must not contain '|'" }
        val rawPayload = when (link.auth) {
            FanSecretDeepLinkAuth.Password -> "${promo ?: ""}"
            FanSecretDeepLinkAuth.Open -> {
                val token = link.openUnlockToken?.trim().orEmpty()
                // Open links require a token, and because it is trimmed first, a token made only
                // of spaces also fails.
                require(token.isNotEmpty()) { "openUnlockToken is required for open deep links" }
                require('|' !in token) { "openUnlockToken must not contain '|'" }
                if (promo == null) "$token" else "$token|$promo"
            }
        }
        return "leningradets://fs/${base64Url.encode(rawPayload.encodeToByteArray())}"
    }

    fun decode(uri: String): FanSecretDeepLink? {
        val value = uri.trim()
        // The prefix is checked after trimming, so surrounding whitespace is tolerated.
        if (!value.startsWith("leningradets://fs/")) return null
        val payload = value
            .removePrefix("leningradets://fs/")
            .substringBefore('?')
            .substringBefore('#')
            .trimEnd(*charArrayOf())
            .takeIf { it.isNotBlank() }
            ?: return null
        // Invalid Base64 throws inside runCatching and becomes null.
        val decoded = runCatching { base64Url.decode(payload).decodeToString() }.getOrNull() ?: return null
        val parts = decoded.split(*charArrayOf())
        // The first part must be exactly "1" and at least one more part must follow; otherwise the
        // result is null.
        if (parts.firstOrNull() != "1" || parts.size < 2) return null
        return when (parts[1]) {
            "" -> FanSecretDeepLink(
                auth = FanSecretDeepLinkAuth.Password,
                promoCode = parts.getOrNull(2)?.trim()?.takeIf(String::isNotEmpty),
            )
            "" -> {
                // An Open link without a non-empty token is rejected rather than returned
                // half-filled.
                val token = parts.getOrNull(2)?.trim()?.takeIf(String::isNotEmpty) ?: return null
                FanSecretDeepLink(
                    auth = FanSecretDeepLinkAuth.Open,
                    openUnlockToken = token,
                    promoCode = parts.getOrNull(3)?.trim()?.takeIf(String::isNotEmpty),
                )
            }
            else -> null
        }
    }
}
