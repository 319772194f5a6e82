package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

/**
 * Only phoneMask may be absent when decoding; every other field must be present.
 */
@Serializable
data class FanSecretConfig(
    val enabled: Boolean,
    val sectionTitle: String,
    val activated: Boolean,
    val phoneBound: Boolean,
    /** Маска номера телефона для показа. */
    val phoneMask: String? = null,
    /** Запас в секундах после окончания матча. */
    val postMatchGraceSeconds: Int,
)
