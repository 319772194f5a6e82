/*
 * Drives the matches section of the launched app through its visible texts: the month chevrons, a
 * day with one match, a day with two, the results, standings and stats tabs, and a live match
 * whose score the backend changes mid-test. Every test starts from openMatches, which clears the
 * latest version so no update prompt covers the tabs. The helpers read the shown month back from
 * the calendar title and step to a date's month. They click the day's cell by climbing to the
 * nearest ancestor that has a click action.
 */
package ru.prilalix.shared.ui.matches

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import java.util.Collections
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.prilalix.shared.ui.util.CalendarMonth
import ru.prilalix.shared.ui.util.moscowLocalDate
import ru.prilalix.stubs.host.ScreenDriver
import ru.prilalix.testing.AppTestCase

class MatchesScreenTest : AppTestCase() {
    private fun openMatches() {
        backend.setLatestVersion(null)
        launch("Матчи")
        ScreenDriver.click("Матчи", last = true)
        waitFor("Следующий месяц")
    }

    @Test
    fun calendarAndResultsShowTheStandInsMatches() {
        openMatches()
        val first = shownMonth()
        ScreenDriver.click("Следующий месяц")
        // One step forward and one back must land on the same month, compared as parsed
        // CalendarMonth values rather than as texts.
        assertEquals(first.nextMonth(), shownMonth())
        ScreenDriver.click("Предыдущий месяц")
        assertEquals(first, shownMonth())

        // A day with one match opens it: the finished m-2030 with its timeline, stats and lineups.
        openDay(backend.match("m-2030")!!.moscowLocalDate())
        waitFor("Хроника матча")
        assertTrue(ScreenDriver.hasText("3 : 0"))
        ScreenDriver.scrollTo("Владение, %")
        ScreenDriver.scrollTo("Кирилл Белов")
        // Placed starters are drawn from the attack down to the goalkeeper.
        val texts = ScreenDriver.texts()
        // indexOf gives -1 for a missing name, and -1 falls outside the range, so this check also
        // requires both names to be on screen.
        assertTrue(texts.toString(), texts.indexOf("Степан Юдин") in 0 until texts.indexOf("Кирилл Белов"))
        ScreenDriver.click("Назад")

        // A day with two matches offers a choice.
        val cup = backend.match("m-2035")!!
        openDay(cup.moscowLocalDate())
        waitFor("Выберите матч")
        // The chooser labels each match with its sides and its kickoff in Moscow time as
        // zero-padded hours and minutes, so the expected label is built the same way.
        val time = cup.kickoff.toLocalDateTime(TimeZone.of("Europe/Moscow")).let { "%02d:%02d".format(it.hour, it.minute) }
        assertTrue(ScreenDriver.hasText("Арсенал — Ленинградец, $time"))
        ScreenDriver.click("Ленинградец — Динамо СПб, $time")
        waitFor("Кубок России · 1/8 финала")
        ScreenDriver.click("Назад")

        waitFor("Результаты")
        ScreenDriver.click("Результаты")
        waitFor("Шинник")
        assertTrue(ScreenDriver.hasText("3 : 0") && ScreenDriver.hasText("Сокол"))
    }

    @Test
    fun standingsShowTheOwnTeamRow() {
        openMatches()
        ScreenDriver.click("Таблица")
        waitFor("Балтика")
        val row = listOf("4", "Ленинградец", "12", "6", "3", "3", "17–12", "21")
        // indexOfSubList needs these texts adjacent and in this order, so the whole row must be
        // drawn as one run of texts; on failure the message prints every text.
        assertTrue(ScreenDriver.texts().toString(), Collections.indexOfSubList(ScreenDriver.texts(), row) >= 0)
    }

    @Test
    fun leaguePlayerStatsShowEachCategorysLeaders() {
        openMatches()
        ScreenDriver.click("Статистика")
        waitFor("Бомбардиры")
        ScreenDriver.scrollTo("87.5%")
        val texts = ScreenDriver.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Бомбардиры", "Артём Беляев", "9", "87.5%", "83%")))
    }

    @Test
    fun liveMatchDetailFollowsTheScore() {
        openMatches()
        openDay(backend.match("m-2031")!!.moscowLocalDate())
        waitFor("LIVE 35'")
        assertTrue(ScreenDriver.hasText("1 : 0"))
        ScreenDriver.idle(1_000)
        backend.updateMatch("m-2031") { it.copy(homeScore = 2, minute = 67) }
        // The repository polls every 15 s of the main looper's clock, which waitUntil advances.
        assertTrue(ScreenDriver.texts().toString(), ScreenDriver.waitUntil(30_000) { ScreenDriver.hasText("2 : 0") && ScreenDriver.hasText("LIVE 67'") })
    }

    /**
     * Fails the test, listing every shown text, when the text does not appear while waitUntil
     * waits.
     */
    private fun waitFor(text: String) =
        check(ScreenDriver.waitUntil { ScreenDriver.hasText(text) }) { "\"$text\" never showed: ${ScreenDriver.texts()}" }

    /** The month in the calendar's title. */
    private fun shownMonth(): CalendarMonth = ScreenDriver.texts().firstNotNullOf { text ->
        text.substringAfterLast(' ').toIntOrNull()?.let { year -> (1..12).map { CalendarMonth(year, it) }.firstOrNull { it.displayTitle() == text } }
    }

    /** Goes to the date's month with the chevrons and clicks its day in the grid. */
    private fun openDay(date: LocalDate) {
        // Storage keys have the form year-month with a zero-padded month, so comparing them as
        // strings orders months correctly, even across years.
        val target = CalendarMonth(date.year, date.month.number)
        // Twelve rounds reach any month up to a year away. Once the shown month equals the target,
        // the remaining rounds click nothing.
        repeat(12) {
            val shown = shownMonth()
            if (shown != target) ScreenDriver.click(if (shown.toStorageKey() < target.toStorageKey()) "Следующий месяц" else "Предыдущий месяц")
        }
        // The grid's leading days are 22 or more, its trailing days 14 or less: pick the cell of this month.
        val cells = ScreenDriver.nodes().filter { ScreenDriver.textOf(it) == date.day.toString() }
        // A day such as 30 can also appear among the previous month's leading cells, which come
        // first, so the later cell is taken. A day such as 3 can also appear among the next
        // month's trailing cells, which come later, so the earlier cell is taken.
        clickNode(if (date.day >= 15) cells.last() else cells.first())
    }

    private fun clickNode(start: SemanticsNode) {
        var node: SemanticsNode? = start
        // The day number is a text inside its cell, so the loop climbs parents until a node
        // carries OnClick; requireNotNull fails the test when none does.
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        requireNotNull(node?.config?.get(SemanticsActions.OnClick)?.action) { "Nothing to click" }.invoke()
        // Idles 200 ms after the click so the next lookup sees the screen it opened.
        ScreenDriver.idle(200)
    }
}
