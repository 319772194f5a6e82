/*
 * Turns an activity intent into a deep link and passes it to DeepLinkRouter. Other actions, and
 * intents without a usable link, are ignored.
 */
package ru.prilalix.app.push

import android.content.Intent
import ru.prilalix.shared.navigation.DeepLinkRouter
import ru.prilalix.shared.push.PushConstants

/** Routes the deep link of a VIEW intent or of a news notification tap. */
object PushIntentHandler {
    fun handleIntent(intent: Intent) {
        // For a news tap, a non-blank explicit deep link wins. Otherwise a non-blank news id is
        // turned into a link through PushConstants.newsDeepLink.
        val uri = when (intent.action) {
            Intent.ACTION_VIEW -> intent.dataString
            PushConstants.INTENT_ACTION_OPEN_NEWS ->
                intent.getStringExtra(PushConstants.DATA_DEEP_LINK)?.takeIf { it.isNotBlank() }
                    ?: intent.getStringExtra(PushConstants.DATA_NEWS_ID)?.takeIf { it.isNotBlank() }
                        ?.let(PushConstants::newsDeepLink)
            else -> null
        }
        // An empty link means the push carried none (see NewsPushPayload.resolvedDeepLink).
        if (!uri.isNullOrBlank()) DeepLinkRouter.handle(uri)
    }
}
