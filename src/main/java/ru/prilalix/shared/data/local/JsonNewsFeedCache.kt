/*
 * Saves the news feed as JSON through a JsonFileStorage. Both load and save keep at most
 * MAX_CACHED_NEWS items. Load fills in any missing paging fields from the stored items, and any
 * failure makes it return null.
 */
package ru.prilalix.shared.data.local

import kotlin.time.Clock

import ru.prilalix.shared.data.remote.backend.AppJson

class JsonNewsFeedCache(private val storage: JsonFileStorage) : NewsFeedCache {
    override fun load(): NewsFeedCacheSnapshot? {
        val raw = storage.read() ?: return null
        @Suppress("TooGenericExceptionCaught")
        return try {
            val payload = AppJson.json.decodeFromString(NewsFeedCachePayload.serializer(), raw)
            // If offset is missing, it falls back to the untrimmed item count. If hasMore is
            // missing, it defaults to true so paging continues. If watermark is missing, it
            // becomes the newest publishedAt, or null when there are no items.
            NewsFeedCacheSnapshot(
                items = payload.items.take(MAX_CACHED_NEWS),
                offset = payload.offset ?: payload.items.size,
                hasMore = payload.hasMore ?: true,
                watermark = payload.watermark ?: payload.items.maxOfOrNull { it.publishedAt },
                savedAt = payload.savedAt,
            )
        } catch (_: Throwable) {
            null
        }
    }

    override fun save(snapshot: NewsFeedCacheSnapshot) {
        val items = snapshot.items.take(MAX_CACHED_NEWS)
        // Items cut from the tail shift the stored offset back by the same amount.
        val dropped = snapshot.items.size - items.size
        val keptOffset = if (dropped > 0) {
            (snapshot.offset - dropped).coerceIn(0, items.size)
        } else {
            snapshot.offset
        }
        val payload = NewsFeedCachePayload(
            items = items,
            offset = keptOffset,
            hasMore = snapshot.hasMore,
            watermark = snapshot.watermark,
            savedAt = snapshot.savedAt ?: Clock.System.now(),
        )
        storage.write(AppJson.json.encodeToString(NewsFeedCachePayload.serializer(), payload))
    }
}
