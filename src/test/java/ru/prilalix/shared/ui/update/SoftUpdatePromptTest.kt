/*
 * Launches the app with a newer latest version, then checks that the update prompt shows and that
 * "Позже" dismisses it.
 */
package ru.prilalix.shared.ui.update

import org.junit.Assert.assertTrue
import org.junit.Test
import ru.prilalix.stubs.host.ScreenDriver.click
import ru.prilalix.stubs.host.ScreenDriver.hasText
import ru.prilalix.stubs.host.ScreenDriver.waitUntil
import ru.prilalix.testing.AppTestCase

/** The installed version (no prompt) is checked in ProfileScreenTest, whose launch the prompt would cover. */
class SoftUpdatePromptTest : AppTestCase() {
    @Test
    fun newerVersionPromptsUntilLater() {
        // "1.0.7" is above the installed version, so the prompt appears at launch.
        backend.setLatestVersion("1.0.7")
        launch("Обновить")
        assertTrue(hasText("Позже") && hasText("Доступна новая версия"))
        click("Позже")
        // After "Позже", the prompt's update button is gone.
        assertTrue(waitUntil { !hasText("Обновить") })
    }
}
