/*
 * At launch, checks the news notification setting and only then asks the PushTokenManager from
 * Koin to register, passing true.
 */
package ru.prilalix.shared.ui.platform

import org.koin.mp.KoinPlatform
import ru.prilalix.shared.push.PushTokenManager
import ru.prilalix.shared.push.isNewsNotificationsEnabled

/** On launch, registers the push token when news notifications are enabled. */
fun registerPushTokenIfEnabledOnLaunch() {
    if (isNewsNotificationsEnabled()) {
        KoinPlatform.getKoin().get<PushTokenManager>().registerIfEnabled(true)
    }
}
