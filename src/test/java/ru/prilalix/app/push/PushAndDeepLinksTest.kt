package ru.prilalix.app.push

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.prilalix.shared.data.remote.backend.PushProvider
import ru.prilalix.shared.di.AndroidPlatformInfo
import ru.prilalix.shared.push.PushConstants
import ru.prilalix.stubs.host.ScreenDriver.click
import ru.prilalix.stubs.host.ScreenDriver.hasText
import ru.prilalix.stubs.host.ScreenDriver.texts
import ru.prilalix.stubs.host.ScreenDriver.waitUntil
import ru.prilalix.stubs.push.FcmStandIn
import ru.prilalix.testing.AppTestCase

class PushAndDeepLinksTest : AppTestCase() {
    /**
     * Clearing the latest version means no soft update dialog is offered over the screens these
     * tests tap.
     */
    @Before
    fun noUpdatePrompt() = backend.setLatestVersion(null)

    @Test
    fun pushTokenIsRegisteredForThisInstallation() {
        // Granted before launch, so the cold start does not stop to request notification
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launch(NEWEST)
        val token = FcmStandIn.getInstance(app).token()
        // Registration happens in the background, so the test polls the backend until a record
        // with this token and the FCM provider appears under this installation's id.
        assertTrue(waitUntil { backend.pushTokens(AndroidPlatformInfo.installationId!!).any { it.token == token && it.provider == PushProvider.FCM } })
    }

    @Test
    fun newsPushOpensItsNewsWhenTapped() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = launch(NEWEST)
        // Moving to another tab first shows that tapping the notification navigates away from
        // wherever the user is.
        click("Матчи", last = true)
        FcmStandIn.getInstance(app).deliver(
            mapOf(
                PushConstants.DATA_TITLE to "Лесков остаётся",
                PushConstants.DATA_NEWS_ID to "news-03",
                PushConstants.DATA_IMAGE_URL to backend.imageUrl("leskov"),
            ),
        )
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The text notification comes first; the image worker re-posts it with the picture.
        assertTrue("the picture follows", waitUntil { Notification.EXTRA_PICTURE in notifications.allNotifications.single().extras.keySet() })
        // single() also asserts that the re-post replaced the first notification rather than
        // adding a second one.
        val notification = notifications.allNotifications.single()
        assertEquals("Лесков остаётся", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // Feeds the intent saved in the notification's PendingIntent back into the running
        // activity, as a tap would.
        activity.newIntent(shadowOf(notification.contentIntent).savedIntent)
        // The news body is expected on screen, not just the title, which shows the news detail
        // itself opened.
        assertTrue(waitUntil { "Роман Лесков остаётся в команде" in texts() })
    }

    @Test
    fun deepLinksOpenTabAndNews() {
        val activity = launch(NEWEST)
        // A player's name on screen confirms the squad tab opened from the link.
        activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("leningradets://tab/squad")))
        assertTrue(waitUntil { hasText("Кирилл Белов") })
        activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("leningradets://news/news-02")))
        assertTrue(waitUntil { "«Чайка» — «Ленинградец» — 1:1" in texts() })
    }

    @Test
    fun installationIdIsKeptAcrossRestarts() {
        // The id the app settled on during its start, read before the lookup below runs again.
        val startedWith = app.let { AndroidPlatformInfo.installationId }
        // A restart runs the same lookup again, against what the first start stored.
        assertEquals(startedWith, InstallIdentity.getOrCreate(app))
    }

    private companion object {
        /**
         * The text launch is given for the first screen in these tests.
         */
        const val NEWEST = "Ленинградец ведёт в матче с «Уфой»"
    }
}
