/*
 * Serializable request carrying an installation id, plus an optional password and unlock token
 * that both default to null.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class FanSecretActivateRequest(
    val installationId: String,
    val password: String? = null,
    val openUnlockToken: String? = null
)
