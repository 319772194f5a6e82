package ru.prilalix.stubs.push

import android.content.Context
import java.util.UUID

/**
 * STAND-IN for Firebase Cloud Messaging (FCM), the push provider of this "google" build.
 * FCM needs Google Play services on the device and Google's servers, which no machine here has,
 * so this class replaces the FCM SDK. It does what the app uses FCM for:
 * - issues this install's device token: made on the device on the first start, kept in
 *   SharedPreferences (so it survives restarts) and reported to [Receiver.onNewToken];
 * - delivers a data message (plus an optional notification title/body) to
 *   [Receiver.onMessageReceived], as FCM does for a running app. It draws no system-tray
 *   notification itself.
 */
class FcmStandIn private constructor(private val context: Context) {
    /** What a FirebaseMessagingService subclass overrides. */
    interface Receiver {
        fun onNewToken(token: String)

        fun onMessageReceived(data: Map<String, String>, notificationTitle: String?, notificationBody: String?)
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @Volatile
    var receiver: Receiver? = null

    /** Issues the token if this install has none yet. */
    fun start() {
        token()
    }

    /** This install's device token; the first call makes, stores and reports it. */
    fun token(): String {
        val token = synchronized(this) {
            prefs.getString(KEY_TOKEN, null)?.let { return it }
            UUID.randomUUID().toString().also { prefs.edit().putString(KEY_TOKEN, it).commit() }
        }
        // The token is reported only when it is made, and only to a receiver set by then, whereas
        // FCM calls onNewToken on the service.
        receiver?.onNewToken(token)
        return token
    }

    /** Delivers a data message sent to this install. */
    fun deliver(data: Map<String, String>, notificationTitle: String? = null, notificationBody: String? = null) {
        // This runs on the caller's thread and drops the message when no receiver is set, whereas
        // FCM calls onMessageReceived on a background thread.
        receiver?.onMessageReceived(data, notificationTitle, notificationBody)
    }

    companion object {
        private const val PREFS_NAME = "fcm_stand_in"
        private const val KEY_TOKEN = "token"

        private var instance: FcmStandIn? = null

        /** One instance per application object (a new one stands for a new app process). */
        @Synchronized
        fun getInstance(context: Context): FcmStandIn {
            val application = context.applicationContext
            return instance?.takeIf { it.context === application }
                ?: FcmStandIn(application).also { instance = it }
        }
    }
}
