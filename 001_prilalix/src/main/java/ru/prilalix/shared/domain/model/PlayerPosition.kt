package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

/**
 * Serialized by constant name; renaming one breaks previously stored data.
 */
@Serializable
enum class PlayerPosition { GOALKEEPER, DEFENDER, MIDFIELDER, FORWARD }
