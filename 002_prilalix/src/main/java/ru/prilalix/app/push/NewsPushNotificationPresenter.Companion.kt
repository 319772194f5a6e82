package ru.prilalix.app.push

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL

    /**
     * Downloads larger than [MAX_DOWNLOAD_BYTES] are rejected before decode; decoded [Bitmap]s are also downsampled
     * to fit [MAX_NOTIFICATION_BITMAP_LONG_SIDE] so notifications do not hold full-resolution images.
     */
internal object Companion {
        private const val CONNECT_TIMEOUT_MS = 8_000
        private const val READ_TIMEOUT_MS = 12_000
        private const val MAX_NOTIFICATION_BITMAP_LONG_SIDE = 1_280
        private const val MAX_DOWNLOAD_BYTES = 5 * 1024 * 1024 // 5 MB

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
                if (contentLength > MAX_DOWNLOAD_BYTES) return null
                val bytes = connection.inputStream.use { input ->
                    val buf = input.readBytes()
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
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            val longSide = maxOf(bounds.outWidth, bounds.outHeight)
            var sampleSize = 1
            while (longSide / sampleSize > maxLongSide) {
                sampleSize *= 2
            }
            val opts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
        }
}
