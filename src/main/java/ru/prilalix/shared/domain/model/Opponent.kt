/*
 * Serializable opponent record in which only the logo URL may be null.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Opponent(
    val id: String,
    val name: String,
    val shortName: String,
    val logoUrl: String?,
)
