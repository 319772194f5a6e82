/*
 * Wires the FCM build's push path into AndroidPushBridge. It takes the FcmStandIn singleton and
 * attaches the app's receiver to it. It then hands the bridge a start callback and a token
 * provider that reads the token on demand.
 */
package ru.prilalix.app.push

import android.app.Application
import ru.prilalix.shared.data.remote.backend.PushProvider
import ru.prilalix.shared.push.AndroidPushBridge
import ru.prilalix.shared.push.PushToken
import ru.prilalix.stubs.push.FcmStandIn

/**
 * FCM binding. Firebase Cloud Messaging is replaced by [FcmStandIn] (stubs/push), because it
 * needs Google Play services and Google's servers.
 */
internal object FcmPushBootstrap : PushBootstrap {
    override fun configure(application: Application) {
        val messaging = FcmStandIn.getInstance(application)
        // The receiver is attached before the bridge is given start, so a token issued on the
        // first start already reaches NewsPushMessagingReceiver.
        messaging.receiver = NewsPushMessagingReceiver(application)
        // Like FCM's auto-init, start() issues the token on the first run and reports it.
        AndroidPushBridge.initializer = messaging::start
        // The lambda calls messaging.token() on each invocation, so every PushToken carries the
        // current value, tagged as FCM.
        AndroidPushBridge.tokenProvider = { PushToken(PushProvider.FCM, messaging.token()) }
    }
}
