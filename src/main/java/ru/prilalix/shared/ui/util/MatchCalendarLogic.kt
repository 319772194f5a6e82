/*
 * Pure helpers for a match calendar: kickoffs become Moscow-zone dates, a starting month is picked
 * from those dates, a month becomes a 42-day grid, a tapped day's match ids become a selection and
 * a horizontal drag becomes a month step. Dates are compared by their year, month and day numbers.
 */
package ru.prilalix.shared.ui.util

import kotlin.math.abs
import kotlin.time.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import ru.prilalix.shared.domain.model.Match

private val MOSCOW = TimeZone.of("Europe/Moscow")

/**
 * Indexed from zero, so month number n reads index n - 1.
 */
internal val MONTHS_NOMINATIVE = listOf(
    "Январь",
    "Февраль",
    "Март",
    "Апрель",
    "Май",
    "Июнь",
    "Июль",
    "Август",
    "Сентябрь",
    "Октябрь",
    "Ноябрь",
    "Декабрь",
)

/**
 * Two or more ids keep the whole list, in the given order.
 */
fun resolveCalendarDaySelection(matchIds: List<String>): CalendarDaySelection =
    when (matchIds.size) {
        0 -> CalendarDaySelection.None
        1 -> CalendarDaySelection.OpenMatch(matchIds.single())
        else -> CalendarDaySelection.ChooseMatch(matchIds)
    }

fun Match.moscowLocalDate(): LocalDate = kickoff.toLocalDateTime(MOSCOW).date

/**
 * Picks the earliest match dated today or later in Moscow, else the latest past match, else the
 * current month when the list is empty.
 */
fun defaultCalendarMonth(matches: List<Match>): CalendarMonth {
    val today = Clock.System.now().toLocalDateTime(MOSCOW).date
    val sorted = matches.sortedBy { it.kickoff }
    val upcoming = sorted
        .firstOrNull { !isBefore(it.moscowLocalDate(), today) }
    val anchor = upcoming
        ?: sorted.lastOrNull()
        ?: return CalendarMonth(today.year, today.month.number)
    val date = anchor.moscowLocalDate()
    return CalendarMonth(date.year, date.month.number)
}

// Six full weeks starting from the Monday on or before the first day of the month.
fun buildCalendarDays(month: CalendarMonth): List<LocalDate> {
    val first = LocalDate(month.year, month.month, 1)
    // isoDayNumber runs from 1 for Monday to 7 for Sunday, so a month starting on a Wednesday
    // steps back 2 days.
    val weekdayOffset = first.dayOfWeek.isoDayNumber - 1
    val monday = first.minus(DatePeriod(days = weekdayOffset))
    // At most 6 leading days plus 31 month days always fit in 42 cells.
    return List(42) { monday.plus(DatePeriod(days = it)) }
}

fun isDateInMonth(month: CalendarMonth, date: LocalDate): Boolean =
    date.year == month.year && date.month.number == month.month

fun resolveCalendarMonthSwipe(totalDx: Float, minDistancePx: Float): CalendarMonthSwipe? {
    // A non-positive threshold turns swipes off.
    if (minDistancePx <= 0f) return null
    if (abs(totalDx) < minDistancePx) return null
    // A leftward drag, with negative dx, moves to the next month.
    return if (totalDx < 0f) CalendarMonthSwipe.Next else CalendarMonthSwipe.Previous
}

private fun isBefore(date: LocalDate, other: LocalDate): Boolean {
    if (date.year != other.year) return date.year < other.year
    if (date.month.number != other.month.number) return date.month.number < other.month.number
    return date.day < other.day
}

fun formatStatValue(value: Double): String {
    if (value % 1.0 == 0.0) return value.toInt().toString()
    // Rounds to one decimal: 2.46 becomes 24.6, then 25, then 2.5, giving whole 2 and frac 5,
    // which prints as "2.5".
    val rounded = (value * 10.0).let { kotlin.math.round(it) / 10.0 }
    val whole = rounded.toInt()
    val frac = kotlin.math.round((rounded - whole) * 10).toInt().let { abs(it) }
    return "$whole.$frac"
}
