/*
 * One end-to-end run of the fan ticket section through the UI. It unlocks the section, enters a
 * wrong and then the right password, redeems a promo code with a phone, issues two tickets, and
 * views one ticket's PDF. It then returns a ticket and tries a promo code whose tickets are no
 * longer offered.
 */
package ru.prilalix.shared.ui.fansecret

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.prilalix.stubs.host.ScreenDriver.click
import ru.prilalix.stubs.host.ScreenDriver.hasText
import ru.prilalix.stubs.host.ScreenDriver.idle
import ru.prilalix.stubs.host.ScreenDriver.nodes
import ru.prilalix.stubs.host.ScreenDriver.textOf
import ru.prilalix.stubs.host.ScreenDriver.texts
import ru.prilalix.stubs.host.ScreenDriver.type
import ru.prilalix.stubs.host.ScreenDriver.waitUntil
import ru.prilalix.testing.AppTestCase

class FanSecretFlowTest : AppTestCase() {
    @Test
    fun activateRedeemIssueOpenReturnAndClosedCode() {
        backend.setLatestVersion(null)
        launch("Ещё")
        click("Ещё", last = true)
        // The section is hidden until the developer unlock (seven taps on «О приложении») reveals it.
        check(waitUntil { hasText("О приложении") })
        assertFalse(hasText("Фанатский секрет"))
        repeat(7) { click("О приложении") }
        click("Фанатский секрет")
        step("Активировать")

        // A wrong password first must show the error and leave the form open for another try.
        type("Пароль", "roshchino-1991")
        click("Активировать")
        step("Неверный пароль")
        type("Пароль", "roshchino-1990")
        click("Активировать")
        step("Применить")

        type("Промокод", "SKA2")
        type("Телефон", "+7 912 123-45-67")
        click("Применить")
        step("Количество билетов")
        // One tap on + raises the count to two, which is why Билет 2 appears.
        click("+")
        click("Получить билеты")
        step("Билет 2")

        click("Билет 1")
        // The save button is polled until it stops being disabled, which shows the PDF has reached
        // the viewer.
        assertTrue("the viewer gets the ticket's PDF", waitUntil { clickable("Сохранить PDF")?.let { SemanticsProperties.Disabled !in it.config } == true })
        assertTrue("the ticket's page shows", waitUntil { nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Билет") } })
        assertFalse(hasText("Не удалось открыть PDF"))
        click("Закрыть")

        click("Вернуть")
        step("Вернуть билет?")
        clickable("Вернуть", exact = true)!!.config[SemanticsActions.OnClick].action!!() // the dialog's, the top window's first
        idle(200)
        // After returning one of two tickets, only Билет 1 is listed and the confirmation dialog
        // is gone.
        assertTrue("one ticket left", waitUntil { hasText("Билет 1") && !hasText("Билет 2") && !hasText("Вернуть билет?") })

        type("Промокод", "SKAEARLY")
        click("Применить")
        step("Билеты больше недоступны")
    }

    /**
     * Fails with the full list of on-screen texts when the step never appears.
     */
    private fun step(text: String) = check(waitUntil { hasText(text) }) { "\"$text\" never showed: ${texts()}" }

    /** The nearest node with a click action at or above the first node (top window first) showing [text]. */
    private fun clickable(text: String, exact: Boolean = false): SemanticsNode? {
        // With exact false, a substring match is enough; with exact true, the whole text must
        // match.
        var node = nodes().firstOrNull { textOf(it)?.let { t -> if (exact) t == text else text in t } == true }
        // Walks up the parents, because the node showing the text may carry no click action while
        // a container above it does.
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        return node
    }
}
