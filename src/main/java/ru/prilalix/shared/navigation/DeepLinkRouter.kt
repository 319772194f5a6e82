/*
 * Sends an incoming URI to the first handler that accepts it: fan-secret links first, then tab
 * shortcuts, and the push handler for everything else.
 */
package ru.prilalix.shared.navigation

import ru.prilalix.shared.push.PushDeepLinkHandler
import ru.prilalix.shared.ui.navigation.MainTab

object DeepLinkRouter {
    /** Обрабатывает внутренние app deep links: fan secret, tab shortcuts и push payload. */
    fun handle(uri: String) {
        when {
            FanSecretDeepLinkCodec.decode(uri) != null -> {
                FanSecretDeepLinkHandler.handleDeepLink(uri)
                TabNavigationHandler.navigateTo(MainTab.PROFILE)
            }
            // An unrecognised tab slug yields null here, so the URI falls through to the push
            // handler.
            TabNavigationHandler.parseTabDeepLink(uri) != null -> {
                TabNavigationHandler.parseTabDeepLink(uri)?.let(TabNavigationHandler::navigateTo)
            }
            else -> PushDeepLinkHandler.handleDeepLink(uri)
        }
    }
}
