/*
 * Request body that registers a push token with its provider; only provider and token must be
 * given, and the other fields fall back to defaults.
 */
package ru.prilalix.shared.data.remote.backend

import kotlinx.serialization.Serializable

@Serializable
data class PushTokenRequest(
    val provider: PushProvider,
    val token: String,
    val platform: PushPlatform = PushPlatform.ANDROID,
    val installationId: String? = null,
    val appVersion: String? = null,
)
