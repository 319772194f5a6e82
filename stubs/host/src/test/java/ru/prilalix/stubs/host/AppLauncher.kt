package ru.prilalix.stubs.host

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import ru.prilalix.app.MainActivity
import ru.prilalix.shared.ui.navigation.MainTab
import ru.prilalix.stubs.backend.BackendStub

/**
 * The start command (`mvn -B test -Dtest=AppLauncher`): Robolectric is the app's host here, and this does the host's
 * part as a device would. It starts the backend stand-in, points the app at it, starts the app's process (AppProcess)
 * and MainActivity, lets the first screen load, then opens each bottom tab, prints the texts on screen and writes a
 * screenshot per tab under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppLauncher {
    @Test
    fun start() {
        // The application is created lazily (see the class annotation), so the app starts pointed at the stand-in.
        val backend = BackendStub().start()
        System.setProperty("leningradets.apiBaseUrl", backend.baseUrl)
        try {
            AppProcess.start()
            Robolectric.buildActivity(MainActivity::class.java).setup()
            // The stand-in offers an update: show the prompt, then answer "Позже" as a user would.
            if (ScreenDriver.waitUntil(5_000) { ScreenDriver.hasText("Позже") }) {
                println("== Update prompt")
                ScreenDriver.texts().forEach { println("  $it") }
                ScreenDriver.click("Позже")
            }
            for (tab in MainTab.entries) {
                if (tab != MainTab.NEWS) ScreenDriver.click(tab.label, last = true)
                ScreenDriver.idle(3_000)
                println("== ${tab.label}")
                ScreenDriver.texts().forEach { println("  $it") }
                ScreenDriver.screenshot(File("target/screens/${tab.name.lowercase()}.png"))
            }
        } finally {
            backend.stop()
        }
    }
}
