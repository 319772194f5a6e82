/*
 * Serializable competition record with an identifier plus full and short display names.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Competition(
    val id: String,
    val name: String,
    val shortName: String
)
