/*
 * Defines the news feed cache contract plus helpers that supply its file name and wrap a given
 * JsonFileStorage in JsonNewsFeedCache.
 */
package ru.prilalix.shared.data.local

interface NewsFeedCache {
    /**
     * The nullable return lets implementations report that no snapshot is available.
     */
    fun load(): NewsFeedCacheSnapshot?

    fun save(snapshot: NewsFeedCacheSnapshot)
}

internal const val MAX_CACHED_NEWS = 54

private const val NEWS_FEED_CACHE_FILE = "news_feed.json"

internal fun newsFeedCacheFileName(): String = NEWS_FEED_CACHE_FILE

internal fun createNewsFeedCacheFromStorage(storage: JsonFileStorage): NewsFeedCache =
    JsonNewsFeedCache(storage)
