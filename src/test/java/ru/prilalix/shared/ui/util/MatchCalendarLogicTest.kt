/*
 * Checks the calendar helpers behind the matches screen: stat number formatting, what a tapped day
 * opens, the six-week Monday-first grid, and month stepping. It also checks storage keys, titles,
 * swipe thresholds, and Moscow time for match days and for the default month. The match helper
 * builds a scheduled match where only the id and kickoff vary, and monthOf gives a date's
 * CalendarMonth.
 */
package ru.prilalix.shared.ui.util

import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.prilalix.shared.domain.model.Competition
import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.model.MatchStatus
import ru.prilalix.shared.domain.model.Opponent

class MatchCalendarLogicTest {
    private fun match(id: String, kickoff: Instant) = Match(
        id, Competition("fnl", "Лига PARI", "PARI"), Opponent("ufa", "Уфа", "Уфа", null), true, kickoff,
        MatchStatus.SCHEDULED, null, null, "", "",
    )

    private fun monthOf(date: LocalDate) = CalendarMonth(date.year, date.month.number)

    @Test
    fun statValuesPrintWholeOrWithOneDecimal() {
        assertEquals("3", formatStatValue(3.0))
        assertEquals("2.3", formatStatValue(2.3))
        // Values that are not whole round to one decimal, so 2.46 prints as 2.5; whole values
        // print with no decimal.
        assertEquals("2.5", formatStatValue(2.46))
        assertEquals("87.5", formatStatValue(87.5))
        assertEquals("0.3", formatStatValue(0.3))
    }

    @Test
    fun daySelectionOpensOneMatchAndOffersAChoiceForMore() {
        // An empty list opens nothing, one id opens that match, and two or more offer a choice in
        // the given order.
        assertEquals(CalendarDaySelection.None, resolveCalendarDaySelection(emptyList()))
        assertEquals(CalendarDaySelection.OpenMatch("m-1"), resolveCalendarDaySelection(listOf("m-1")))
        assertEquals(CalendarDaySelection.ChooseMatch(listOf("m-1", "m-2")), resolveCalendarDaySelection(listOf("m-1", "m-2")))
    }

    @Test
    fun gridRunsSixWeeksFromTheMondayOnOrBeforeTheFirst() {
        val december = buildCalendarDays(CalendarMonth(2026, 12))
        // 42 days make six weeks of seven. December's first day is a Tuesday, so the grid starts
        // on the Monday before it, the last day of November, and ends 41 days later in January.
        assertEquals(42, december.size)
        assertEquals(LocalDate(2026, 11, 30), december.first())
        assertEquals(LocalDate(2027, 1, 10), december.last())
        // A month starting on Monday starts the grid on its first day, one starting on Sunday six days earlier.
        assertEquals(LocalDate(2026, 6, 1), buildCalendarDays(CalendarMonth(2026, 6)).first())
        assertEquals(LocalDate(2026, 2, 23), buildCalendarDays(CalendarMonth(2026, 3)).first())
        assertEquals(true, isDateInMonth(CalendarMonth(2026, 12), LocalDate(2026, 12, 31)))
        assertEquals(false, isDateInMonth(CalendarMonth(2026, 12), LocalDate(2027, 1, 1)))
    }

    @Test
    fun monthsStepAcrossYearsAndSwipesNeedTheThreshold() {
        assertEquals(CalendarMonth(2027, 1), CalendarMonth(2026, 12).nextMonth())
        assertEquals(CalendarMonth(2025, 12), CalendarMonth(2026, 1).previousMonth())
        // The month is zero-padded to two digits, and parse turns the key back into the same
        // month.
        assertEquals("2026-03", CalendarMonth(2026, 3).toStorageKey())
        assertEquals(CalendarMonth(2026, 3), CalendarMonth.parse("2026-03"))
        assertEquals("Март 2026", CalendarMonth(2026, 3).displayTitle())
        // A leftward drag goes forward, a rightward one back; short drags and a zero threshold do nothing.
        assertEquals(CalendarMonthSwipe.Next, resolveCalendarMonthSwipe(-60f, 56f))
        // The threshold is inclusive: a drag of exactly 56 moves the month, but 55 does not.
        assertEquals(CalendarMonthSwipe.Previous, resolveCalendarMonthSwipe(56f, 56f))
        assertNull(resolveCalendarMonthSwipe(-55f, 56f))
        assertNull(resolveCalendarMonthSwipe(100f, 0f))
    }

    @Test
    fun calendarDaysAndDefaultMonthFollowMoscowTime() {
        // 22:30 UTC is already the next day in Moscow.
        assertEquals(LocalDate(2026, 12, 16), match("late", Instant.parse("2026-12-15T22:30:00Z")).moscowLocalDate())
        // Kickoffs are offsets from the real current time, so the expectations hold whenever the
        // test runs.
        val now = Clock.System.now()
        val past = match("past", now - 400.days)
        val recent = match("recent", now - 200.days)
        val near = match("near", now + 40.days)
        val far = match("far", now + 100.days)
        // The nearest upcoming match wins whatever the list order; without one, the latest past match; else today.
        assertEquals(monthOf(near.moscowLocalDate()), defaultCalendarMonth(listOf(far, past, near)))
        assertEquals(monthOf(recent.moscowLocalDate()), defaultCalendarMonth(listOf(recent, past)))
        // With no matches, the default is the current month in Moscow time.
        assertEquals(monthOf(now.toLocalDateTime(TimeZone.of("Europe/Moscow")).date), defaultCalendarMonth(emptyList()))
    }
}
