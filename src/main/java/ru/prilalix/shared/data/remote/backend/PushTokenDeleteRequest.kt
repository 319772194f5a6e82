/*
 * Request body that names the provider and the token to delete.
 */
package ru.prilalix.shared.data.remote.backend

import kotlinx.serialization.Serializable

@Serializable
data class PushTokenDeleteRequest(
    val provider: PushProvider,
    val token: String,
)
