/*
 * Drives the squad section of the launched app. It covers the roster with its position groups, the
 * season leaders, the staff and administration tabs, and a player's detail with the career tab.
 * The leaders helper reads the player names out of a leaders card by walking its semantics tree,
 * so the test can check their order.
 */
package ru.prilalix.shared.ui.squad

import androidx.compose.ui.semantics.SemanticsActions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.prilalix.stubs.host.ScreenDriver
import ru.prilalix.testing.AppTestCase

class SquadScreenTest : AppTestCase() {
    private fun openSquad() {
        backend.setLatestVersion(null)
        launch("Команда")
        ScreenDriver.click("Команда", last = true)
        waitFor("Кирилл Белов")
    }

    @Test
    fun rosterStatsAndStaffShowTheTeam() {
        openSquad()
        // The roster groups players under a position heading and shows each as number and
        // position.
        assertTrue(ScreenDriver.hasText("Вратари") && ScreenDriver.hasText("№1 · Вратарь"))

        ScreenDriver.click("Статистика")
        waitFor("Лидеры сезона")
        ScreenDriver.scrollTo("Голы")
        // Six players scored: the five best show; among one red card, only its holder shows.
        assertEquals(listOf("Олег Ветров", "Павел Громов", "Степан Юдин", "Глеб Крылов", "Роман Лесков"), leaders("Голы"))
        ScreenDriver.scrollTo("Красные")
        assertEquals(listOf("Артём Зуев"), leaders("Красные"))

        ScreenDriver.click("Штаб")
        waitFor("Андрей Соколов")
        assertTrue(ScreenDriver.hasText("Главный тренер"))
        ScreenDriver.click("Администрация")
        waitFor("Игорь Васильев")
        assertTrue(ScreenDriver.hasText("Президент клуба"))
    }

    @Test
    fun playerDetailShowsTheCareer() {
        openSquad()
        ScreenDriver.click("Кирилл Белов")
        waitFor("Гражданство: Россия")
        assertTrue(ScreenDriver.hasText("191 см") && ScreenDriver.hasText("#1"))
        ScreenDriver.scrollTo("Карьера")
        ScreenDriver.click("Карьера")
        // Each career step is shown as "from → to", one line per move.
        waitFor("Зенит-2 → Ленинградец")
        assertTrue(ScreenDriver.hasText("Динамо СПб → Зенит-2"))
    }

    private fun waitFor(text: String) =
        check(ScreenDriver.waitUntil { ScreenDriver.hasText(text) }) { "\"$text\" never showed: ${ScreenDriver.texts()}" }

    /** Player names in the leaders card titled [title], in card order. */
    private fun leaders(title: String): List<String> {
        // The node with the title's text sits directly in the card, so its parent is the card.
        // first throws when no node has that text.
        val card = ScreenDriver.nodes().first { ScreenDriver.textOf(it) == title }.parent!!
        // The card's clickable children are the player rows. In each row, the first text beginning
        // with a letter is taken as the name, which skips texts that start with a digit, such as
        // counts.
        return card.children.filter { SemanticsActions.OnClick in it.config }.map { row -> row.children.mapNotNull(ScreenDriver::textOf).first { it.first().isLetter() } }
    }
}
