/*
 * Serializable record of one season's club move; only fee may be null.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class CareerEntry(
    val season: String,
    val fromClub: String,
    val toClub: String,
    val fee: String?,
)
