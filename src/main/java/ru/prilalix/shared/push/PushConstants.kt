/*
 * Shared string constants and link builders for push data keys and the app's deep links.
 */
package ru.prilalix.shared.push

/** Push data keys, deep-link parts and notification constants. */
object PushConstants {
    const val SCHEME = "leningradets"
    const val TAB_HOST = "tab"
    const val NEWS_HOST = "news"
    const val FS_HOST = "fs"

    /**
     * Keys that NewsPushPayload.fromData reads from the push data map.
     */
    const val DATA_TITLE = "title"
    const val DATA_BODY = "body"
    const val DATA_IMAGE_URL = "imageUrl"
    const val DATA_DEEP_LINK = "deepLink"
    const val DATA_NEWS_ID = "newsId"

    const val INTENT_ACTION_OPEN_NEWS = "OPEN_NEWS"

    const val NOTIFICATION_CHANNEL_ID = "news"

    fun newsDeepLink(newsId: String): String = "$SCHEME://$NEWS_HOST/$newsId"

    fun tabDeepLink(tab: String): String = "$SCHEME://$TAB_HOST/$tab"
}
