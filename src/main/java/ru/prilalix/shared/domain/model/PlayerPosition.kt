/*
 * Declares four serializable player positions, with extension functions mapping each to a Russian
 * singular label or a plural group title.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class PlayerPosition { GOALKEEPER, DEFENDER, MIDFIELDER, FORWARD }

fun PlayerPosition.displayName(): String {
    return when (this) {
        PlayerPosition.GOALKEEPER -> "Вратарь"
        PlayerPosition.DEFENDER -> "Защитник"
        PlayerPosition.MIDFIELDER -> "Полузащитник"
        PlayerPosition.FORWARD -> "Нападающий"
    }
}

/**
 * Both mappers use exhaustive when expressions, so adding an enum constant breaks compilation
 * until both map it.
 */
fun PlayerPosition.groupTitle(): String {
    return when (this) {
        PlayerPosition.GOALKEEPER -> "Вратари"
        PlayerPosition.DEFENDER -> "Защитники"
        PlayerPosition.MIDFIELDER -> "Полузащитники"
        PlayerPosition.FORWARD -> "Нападающие"
    }
}
