/*
 * Registers the channel that news notifications are posted to, with default importance and a
 * Russian display name.
 */
package ru.prilalix.app.push

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import ru.prilalix.shared.push.PushConstants

/** Creates the news notification channel; creating an existing channel again changes nothing. */
object PushNotificationChannels {
    /**
     * Must run before the first news notification is posted, since on Android 8 and later a
     * notification on a missing channel is not shown.
     */
    fun ensureCreated(context: Context) {
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(
                PushConstants.NOTIFICATION_CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT,
            )
                .setName("Новости")
                .build(),
        )
    }
}
