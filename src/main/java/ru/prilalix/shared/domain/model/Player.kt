/*
 * Describes one player as an immutable value that kotlinx.serialization can encode and decode.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

/**
 * Decoded input may omit stats and the last five fields, which take their defaults; every other
 * field must be present, even when null.
 */
@Serializable
data class Player(
    val id: String,
    val name: String,
    val number: Int,
    val position: PlayerPosition,
    val positionName: String,
    val photoUrl: String?,
    val citizenship: String,
    val birthDate: String?,
    val heightCm: Int?,
    val weightKg: Int?,
    val stats: List<PlayerStat> = emptyList(),
    val contractUntil: String? = null,
    val joinedDate: String? = null,
    val marketValue: String? = null,
    val tmPlayerId: String? = null,
    val onLoanFrom: String? = null,
)
