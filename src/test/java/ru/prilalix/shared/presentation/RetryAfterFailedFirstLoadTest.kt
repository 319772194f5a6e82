/*
 * Drives the app for two tabs in turn, with the backend first refusing to answer and then
 * answering again.
 */
package ru.prilalix.shared.presentation

import org.junit.Test
import ru.prilalix.stubs.host.ScreenDriver
import ru.prilalix.testing.AppTestCase

/** Matches and squad: a first load that fails with nothing cached shows an error, and Retry then shows the data. */
class RetryAfterFailedFirstLoadTest : AppTestCase() {
    @Test
    fun retryAfterAFailedFirstLoadShowsTheData() {
        backend.setLatestVersion(null)
        // With answering off and nothing cached, the first load fails, which is the state the
        // error text needs.
        backend.answering = false
        launch("Матчи")
        ScreenDriver.click("Матчи", last = true)
        waitFor("Не удалось загрузить матчи")
        backend.answering = true
        ScreenDriver.click("Обновить")
        // A fragment of the loaded matches list; seeing it means the retry fetched match data.
        waitFor("PARI · ")

        backend.answering = false
        ScreenDriver.click("Команда", last = true)
        waitFor("Не удалось загрузить команду")
        backend.answering = true
        ScreenDriver.click("Обновить")
        waitFor("Кирилл Белов")
    }

    /**
     * On failure, check reports every text on screen, so the message shows what appeared instead.
     */
    private fun waitFor(text: String) =
        check(ScreenDriver.waitUntil { ScreenDriver.hasText(text) }) { "\"$text\" never showed: ${ScreenDriver.texts()}" }
}
