/*
 * Pairs a text label with an integer value, serializable via kotlinx.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class PlayerStat(
    val label: String,
    val value: Int,
)
