/*
 * A calendar month made of a year and a 1-based month, with a storage key, a display title, and
 * the neighbouring months.
 */
package ru.prilalix.shared.ui.util

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.plus

data class CalendarMonth(val year: Int, val month: Int) {
    /**
     * Pads the month to two digits, so month 3 becomes "-03". parse reads this form back.
     */
    fun toStorageKey(): String = "$year-${month.toString().padStart(2, '0')}"

    fun displayTitle(): String =
        "${MONTHS_NOMINATIVE.getOrElse(month - 1) { "" }} $year"

    fun previousMonth(): CalendarMonth {
        // Stepping through LocalDate rolls the year over, so January steps back to December of the
        // previous year. An invalid month throws here.
        val d = LocalDate(year, month, 1).minus(DatePeriod(months = 1))
        return CalendarMonth(d.year, d.month.number)
    }

    fun nextMonth(): CalendarMonth {
        val d = LocalDate(year, month, 1).plus(DatePeriod(months = 1))
        return CalendarMonth(d.year, d.month.number)
    }

    companion object {
        fun parse(key: String): CalendarMonth {
            val parts = key.split("-")
            return CalendarMonth(parts[0].toInt(), parts[1].toInt())
        }
    }
}
