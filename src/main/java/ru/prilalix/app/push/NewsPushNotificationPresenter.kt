/*
 * Posts news notifications in two steps. show posts the text version and queues
 * NewsPushImageWorker, and showWithImage posts a picture version. Both posts use the payload's
 * notificationId, so the picture version replaces the text one rather than adding a second
 * notification. The companion downloads images with fixed timeouts and a byte cap, then decodes
 * them downsampled by powers of two. A tap opens MainActivity with the payload's resolved deep
 * link.
 */
package ru.prilalix.app.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import ru.prilalix.app.MainActivity
import ru.prilalix.app.R
import ru.prilalix.shared.push.NewsPushPayload
import ru.prilalix.shared.push.PushConstants
import java.net.HttpURLConnection
import java.net.URL

/** Posts news push notifications on the "news" channel, one per [NewsPushPayload.notificationId]. */
internal class NewsPushNotificationPresenter(private val context: Context) {

    /** Posts the text notification; the picture, if any, follows via [NewsPushImageWorker]. */
    fun show(payload: NewsPushPayload) {
        // The text goes up first, so the user is alerted even when no picture ever arrives.
        notify(payload, builder(payload))
        NewsPushImageWorker.enqueue(context, payload)
    }

    /** Re-posts the same notification id with the downloaded picture. */
    fun showWithImage(payload: NewsPushPayload, bitmap: Bitmap) {
        notify(
            payload,
            builder(payload)
                // The text version already alerted; the update only adds the picture.
                .setOnlyAlertOnce(true)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap)),
        )
    }

    /**
     * Shared by both posts, so the text and picture versions carry the same title, body, icon,
     * colour and tap action. Auto-cancel removes the notification once it is tapped.
     */
    private fun builder(payload: NewsPushPayload): NotificationCompat.Builder =
        NotificationCompat.Builder(context, PushConstants.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_sector47)
            .setColor(ContextCompat.getColor(context, R.color.notification_color))
            .setContentTitle(payload.title)
            .setContentText(payload.body)
            .setAutoCancel(true)
            .setContentIntent(contentIntent(payload))

    /** A tap opens MainActivity, which routes the deep link through PushIntentHandler. */
    private fun contentIntent(payload: NewsPushPayload): PendingIntent {
        // CLEAR_TOP together with SINGLE_TOP delivers the tap to a running MainActivity instead of
        // stacking a new one. NEW_TASK is needed because the context need not be an activity.
        val intent = Intent(context, MainActivity::class.java)
            .setAction(PushConstants.INTENT_ACTION_OPEN_NEWS)
            .putExtra(PushConstants.DATA_DEEP_LINK, payload.resolvedDeepLink())
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP,
            )
        // The notification id is used as the request code, so each news item gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the deep-link extra when the same id is
        // posted again.
        return PendingIntent.getActivity(
            context,
            payload.notificationId(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private fun notify(payload: NewsPushPayload, builder: NotificationCompat.Builder) {
        // Posting with an id that is already shown replaces that notification in place.
        NotificationManagerCompat.from(context).notify(payload.notificationId(), builder.build())
    }

    /**
     * Downloads larger than [MAX_DOWNLOAD_BYTES] are rejected before decode; decoded [Bitmap]s are also downsampled
     * to fit [MAX_NOTIFICATION_BITMAP_LONG_SIDE] so notifications do not hold full-resolution images.
     */
    companion object {
        private const val CONNECT_TIMEOUT_MS = 8_000
        private const val READ_TIMEOUT_MS = 12_000
        private const val MAX_NOTIFICATION_BITMAP_LONG_SIDE = 1_280
        private const val MAX_DOWNLOAD_BYTES = 5 * 1024 * 1024 // 5 MB

        /**
         * Returns null on a non-2xx status, an oversized body or undecodable bytes. Network
         * exceptions propagate to the caller, and the connection is disconnected in every case.
         */
        fun downloadBitmap(imageUrl: String): Bitmap? {
            val connection = (URL(imageUrl).openConnection() as HttpURLConnection).apply {
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                instanceFollowRedirects = true
            }
            try {
                connection.connect()
                if (connection.responseCode !in 200..299) return null
                val contentLength = connection.contentLength
                // contentLength is -1 when the server sends no length, so this early check passes
                // and the read-time check below applies instead.
                if (contentLength > MAX_DOWNLOAD_BYTES) return null
                val bytes = connection.inputStream.use { input ->
                    val buf = input.readBytes()
                    // Catches bodies whose length was not declared up front. Returning here leaves
                    // the use block, which still closes the stream.
                    if (buf.size > MAX_DOWNLOAD_BYTES) return null
                    buf
                }
                return decodeSampled(bytes, MAX_NOTIFICATION_BITMAP_LONG_SIDE)
            } finally {
                connection.disconnect()
            }
        }

        private fun decodeSampled(bytes: ByteArray, maxLongSide: Int): Bitmap? {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // This first pass reads only the dimensions into bounds and allocates no pixels.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            // Bytes that BitmapFactory cannot read as an image leave the bounds non-positive, so
            // null is returned before the second decode.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            val longSide = maxOf(bounds.outWidth, bounds.outHeight)
            var sampleSize = 1
            // Doubles until the long side fits. Example: a 4000×3000 image with a limit of 1280
            // goes from 4000 to 2000 to 1000, so sampleSize 4 decodes to about 1000×750.
            while (longSide / sampleSize > maxLongSide) {
                sampleSize *= 2
            }
            val opts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
        }
    }
}
