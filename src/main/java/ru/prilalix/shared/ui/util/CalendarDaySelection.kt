/*
 * Result of picking a calendar day: nothing, one match to open, or several matches to choose from.
 */
package ru.prilalix.shared.ui.util

/** Результат выбора дня календаря. */
sealed interface CalendarDaySelection {
    data object None : CalendarDaySelection
    data class OpenMatch(val matchId: String) : CalendarDaySelection
    data class ChooseMatch(val matchIds: List<String>) : CalendarDaySelection
}
