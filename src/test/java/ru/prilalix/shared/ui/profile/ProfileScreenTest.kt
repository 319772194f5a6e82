/*
 * Drives the profile screen under the "Ещё" tab. Seven taps on the about row reveal the
 * installation ID, which can then be copied to the clipboard. The news-push toggle syncs both its
 * preference and the push token to the backend. Both tests read the installation ID from
 * AndroidPlatformInfo and look up the backend's records by it.
 */
package ru.prilalix.shared.ui.profile

import android.Manifest
import android.content.ClipboardManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.prilalix.shared.data.remote.backend.AppConfigRepository
import ru.prilalix.shared.di.AndroidPlatformInfo
import ru.prilalix.stubs.host.ScreenDriver.click
import ru.prilalix.stubs.host.ScreenDriver.hasText
import ru.prilalix.stubs.host.ScreenDriver.idle
import ru.prilalix.stubs.host.ScreenDriver.waitUntil
import ru.prilalix.testing.AppTestCase

class ProfileScreenTest : AppTestCase() {
    // The installed version itself: no update to offer.
    @Before
    fun latestIsInstalled() = backend.setLatestVersion("1.0.6")

    @Test
    fun sevenTapsRevealInstallationIdWhichCopies() {
        openProfile()
        // Waiting for the cached config means the missing update button is checked after the
        // config has arrived, not before.
        check(waitUntil { koin<AppConfigRepository>().cachedConfig() != null })
        assertFalse("no prompt for the installed version", hasText("Обновить"))
        // Six taps leave one to go, as DeveloperUnlockCounter counts down; the installation ID
        // stays hidden until the seventh tap.
        repeat(6) { click("О приложении") }
        assertTrue(hasText("Осталось 1 нажатий"))
        assertFalse(hasText("Installation ID"))
        click("О приложении")
        val id = AndroidPlatformInfo.installationId!!
        assertTrue(waitUntil { hasText("Служебная информация открыта") && hasText("Installation ID") && hasText(id) && hasText("Версия приложения") })
        click("Копировать")
        // Idles 300 ms so the copy has reached the clipboard before it is read.
        idle(300)
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip
        // The clip's first item must hold exactly the installation ID as text.
        assertEquals(id, clip?.getItemAt(0)?.text?.toString())
    }

    @Test
    fun newsToggleSyncsPreferenceAndToken() {
        // With the notification permission granted up front, the toggle switches without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        openProfile()
        val id = AndroidPlatformInfo.installationId!!
        // The token registered at launch must exist first; otherwise its removal below could not
        // be told apart from it never being registered.
        check(waitUntil { backend.pushTokens(id).isNotEmpty() }) { "the launch never registered the token" }
        click("Уведомления о новостях")
        // Switching off must store the preference as false on the backend and remove every token;
        // switching on must store true and register a token again.
        assertTrue("off: preference synced, token dropped", waitUntil { backend.pushPreferences(id)?.newsPushEnabled == false && backend.pushTokens(id).isEmpty() })
        click("Уведомления о новостях")
        assertTrue("on: preference synced, token registered", waitUntil { backend.pushPreferences(id)?.newsPushEnabled == true && backend.pushTokens(id).isNotEmpty() })
    }

    private fun openProfile() {
        launch("Ещё")
        click("Ещё", last = true)
        check(waitUntil { hasText("О приложении") })
    }
}
