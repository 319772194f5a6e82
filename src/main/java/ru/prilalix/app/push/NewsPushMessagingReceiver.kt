/*
 * Handles incoming push events from FcmStandIn. A new token prompts PushTokenManager to refresh. A
 * message with a parsable news payload is posted as a local notification, unless the system tray
 * will show it itself.
 */
package ru.prilalix.app.push

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.prilalix.shared.push.NewsPushDisplay
import ru.prilalix.shared.push.NewsPushPayload
import ru.prilalix.shared.push.PushTokenManager
import ru.prilalix.stubs.push.FcmStandIn

/** The app's receive path, as a messaging service's onNewToken / onMessageReceived. */
internal class NewsPushMessagingReceiver(
    private val context: Context,
) : FcmStandIn.Receiver, KoinComponent {
    /**
     * Resolved lazily from the global Koin instance on first use, so Koin must be started before
     * the first token event arrives.
     */
    private val pushTokenManager: PushTokenManager by inject()

    override fun onNewToken(token: String) {
        // The token argument is not passed on; the manager is only told that a refresh happened.
        pushTokenManager.onTokenRefreshed()
    }

    override fun onMessageReceived(
        data: Map<String, String>,
        notificationTitle: String?,
        notificationBody: String?,
    ) {
        // Data that fromData cannot turn into a payload is dropped without a notification.
        val payload = NewsPushPayload.fromData(data, notificationTitle, notificationBody) ?: return
        // A notification message is shown by the system tray; posting it here would duplicate it.
        if (NewsPushDisplay.systemTrayWillShow(notificationTitle)) return
        NewsPushNotificationPresenter(context).show(payload)
    }
}
