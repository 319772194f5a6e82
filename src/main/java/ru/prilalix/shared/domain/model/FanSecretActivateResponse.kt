/*
 * Serializable reply with a single flag reporting whether activation happened.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class FanSecretActivateResponse(
    val activated: Boolean
)
