package ru.prilalix.shared.domain.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import ru.prilalix.shared.domain.model.NewsItem
import kotlin.time.Instant

/**
 * All live-update members have defaults: no watermark, no stream, a no-op merge and a successful
 * catch-up.
 */
interface NewsRepository {
    fun getFeed(): Flow<List<NewsItem>>

    suspend fun getById(id: String): NewsItem?

    /** [refresh] pulls the first page; [loadMore] appends the next one. */
    suspend fun refresh(): Result<Boolean>

    suspend fun loadMore(): Result<Boolean>

    /**
     * The default ignores the item, so the feed is unchanged.
     */
    suspend fun mergeLiveItem(item: NewsItem) = Unit

    /** Replay cursor for live inserts; `null` by default. */
    fun feedWatermark(): Instant? = null

    /** Catches up feed rows newer than [since]. Default is a no-op success. */
    suspend fun catchUpSince(since: Instant): Result<Unit> = Result.success(Unit)

    /** Hot stream of live insert events; `null` when the repository has none. */
    val liveInserts: SharedFlow<Unit>? get() = null
}
