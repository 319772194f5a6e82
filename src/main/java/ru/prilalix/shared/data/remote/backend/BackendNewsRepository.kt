/*
 * Keeps an in-memory news feed that is paged from the backend, seeded once from an optional local
 * cache and saved back to it after each change. A single mutex serialises paging, refresh, live
 * merges and catch-up, so offset, hasMore, watermark and the set of seen ids stay consistent with
 * the list in feedState. The watermark tracks the newest publishedAt seen and is used for catch-up
 * requests. New items that arrive from live merges or catch-up are announced through liveInserts.
 */
package ru.prilalix.shared.data.remote.backend

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.Instant
import ru.prilalix.shared.data.local.NewsFeedCache
import ru.prilalix.shared.data.local.NewsFeedCacheSnapshot
import ru.prilalix.shared.domain.model.NewsItem
import ru.prilalix.shared.domain.repository.NewsRepository

class BackendNewsRepository(
    private val api: LeningradetsApi,
    private val cache: NewsFeedCache? = null,
    private val installationIdProvider: () -> String? = { null },
) : NewsRepository {
    private val feedState = MutableStateFlow<List<NewsItem>>(emptyList())
    private val mutex = Mutex()
    // Ids already in feedState, so that each id appears in the feed at most once.
    private val seen = mutableSetOf<String>()

    private var offset = 0
    private var hasMore = true
    // Newest publishedAt seen so far; it stays null until an item or a cache snapshot supplies a
    // value.
    private var watermark: Instant? = null
    // Set before the cache is read, so a failed or empty load is not retried.
    private var cacheLoaded = false

    // Signals carry no data. The single buffer slot lets tryEmit succeed without suspending, but a
    // further signal may be dropped while one is still unconsumed.
    private val _liveInserts = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val liveInserts: SharedFlow<Unit> = _liveInserts.asSharedFlow()

    override fun getFeed(): Flow<List<NewsItem>> =
        feedState.onStart { loadCacheIfNeeded() }

    override suspend fun getById(id: String): NewsItem? {
        loadCacheIfNeeded()
        val fresh = runCatching { api.newsById(id, installationIdProvider()) }.getOrNull()
        if (fresh != null) {
            mutex.withLock {
                // Replaces an item only if the feed already contains it. An item that is fetched
                // on its own is never prepended.
                mergeLocked(fresh, prependIfNew = false)
                persistFeedBestEffort()
            }
            return fresh
        }
        // Backend lookup failed: fall back to the item already in the feed, if any.
        return feedState.value.firstOrNull { it.id == id }
    }

    override suspend fun loadMore(): Result<Boolean> = mutex.withLock {
        // Once the backend reports no more pages, no further request is made and success(false) is
        // returned.
        if (!hasMore) return@withLock Result.success(false)
        // Network or parse failures become Result.failure, and feed state that was set before the
        // exception is kept.
        runCatching { appendPage() }
    }

    override suspend fun refresh(): Result<Boolean> = mutex.withLock {
        val result = runCatching {
            api.news(
                offset = 0,
                limit = BackendConstants.NEWS_PAGE_SIZE,
                installationId = installationIdProvider(),
            )
        }
        // On failure none of the feed state is touched, and the failure is returned by the map
        // below.
        result.getOrNull()?.let { page ->
            val items = page.items.distinctBy { it.id }
            // For an empty page this is null, which clears the watermark.
            val pageWatermark = items.maxOfOrNull { it.publishedAt }
            seen.clear()
            seen.addAll(items.map { it.id })
            // For example, a page at offset 0 with limit 20 sets the next offset to 20.
            offset = page.offset + page.limit
            hasMore = page.hasMore
            watermark = pageWatermark
            feedState.value = items
            persistFeedBestEffort()
        }
        result.map { it.hasMore }
    }

    override fun feedWatermark(): Instant? = watermark

    override suspend fun mergeLiveItem(item: NewsItem) {
        mutex.withLock {
            val isNew = seen.add(item.id)
            feedState.value = if (isNew) {
                listOf(item) + feedState.value
            } else {
                feedState.value.map { if (it.id == item.id) item else it }
            }
            touchWatermark(item.publishedAt)
            if (isNew) _liveInserts.tryEmit(Unit)
            persistFeedBestEffort()
        }
    }

    override suspend fun catchUpSince(since: Instant): Result<Unit> = mutex.withLock {
        runCatching {
            var catchUpOffset = 0
            // Pages through every item newer than since until hasMore is false, advancing the
            // offset by each page's limit.
            do {
                val page = api.news(
                    offset = catchUpOffset,
                    since = since,
                    installationId = installationIdProvider(),
                )
                for (item in page.items) {
                    mergeLocked(item)
                }
                catchUpOffset += page.limit
            } while (page.hasMore)
            // Saved once at the end. If a page fails partway, merges already applied remain in
            // memory but are not persisted.
            persistFeedBestEffort()
        }
    }

    private suspend fun loadCacheIfNeeded() {
        if (cacheLoaded) return
        cacheLoaded = true
        val loaded = cache?.load() ?: return
        mutex.withLock {
            // A feed already filled by refresh or paging wins over the cached snapshot.
            if (feedState.value.isEmpty()) {
                seen.addAll(loaded.items.map { it.id })
                feedState.value = loaded.items
                offset = loaded.offset
                hasMore = loaded.hasMore
                watermark = loaded.watermark
            }
        }
    }

    private suspend fun appendPage(): Boolean {
        val page = api.news(
            offset = offset,
            limit = BackendConstants.NEWS_PAGE_SIZE,
            installationId = installationIdProvider(),
        )
        offset = page.offset + page.limit
        hasMore = page.hasMore

        // seen.add both drops ids that are already present and registers the new ones in a single
        // pass.
        val fresh = page.items.filter { seen.add(it.id) }
        fresh.forEach { touchWatermark(it.publishedAt) }
        if (fresh.isNotEmpty()) {
            feedState.value = feedState.value + fresh
        }
        persistFeedBestEffort()
        return hasMore
    }

    // Callers must hold mutex.
    private fun mergeLocked(item: NewsItem, prependIfNew: Boolean = true) {
        if (item.id in seen) {
            feedState.value = feedState.value.map { if (it.id == item.id) item else it }
            touchWatermark(item.publishedAt)
            return
        }
        if (!prependIfNew) return
        seen.add(item.id)
        feedState.value = listOf(item) + feedState.value
        touchWatermark(item.publishedAt)
        _liveInserts.tryEmit(Unit)
    }

    private fun persistFeed() {
        cache?.save(
            NewsFeedCacheSnapshot(
                items = feedState.value,
                offset = offset,
                hasMore = hasMore,
                watermark = watermark,
                savedAt = null,
            ),
        )
    }

    private fun persistFeedBestEffort() {
        // Cache errors are swallowed so they never fail the feed operation that triggered the
        // save.
        runCatching { persistFeed() }
    }

    private fun touchWatermark(at: Instant) {
        val current = watermark
        // The watermark only moves forward. For example, with a watermark of 10:00, an item at
        // 09:00 leaves it at 10:00.
        if (current == null || at > current) {
            watermark = at
        }
    }
}
