/*
 * Match repository backed by the backend API, with an optional on-disk cache. Fixtures and results
 * live in state flows, and each list is fetched once on first collection; after that only
 * refreshFixtures and refreshResults go to the network. Single matches are fetched on every lookup
 * and kept in a bounded, insertion-ordered detail map. Stored data is the fallback when a fetch
 * fails. One mutex guards the lists, the detail map and the flags, and every change is saved back
 * as a whole snapshot.
 */
package ru.prilalix.shared.data.remote.backend

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.prilalix.shared.data.local.MAX_CACHED_MATCH_DETAILS
import ru.prilalix.shared.data.local.MAX_CACHED_RESULTS
import ru.prilalix.shared.data.local.MatchesCache
import ru.prilalix.shared.data.local.MatchesCacheSnapshot
import ru.prilalix.shared.data.local.currentContentScopeKey
import ru.prilalix.shared.domain.model.ContentResult
import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.model.MatchStatus
import ru.prilalix.shared.domain.repository.MatchRepository

class BackendMatchRepository(
    private val api: LeningradetsApi,
    private val cache: MatchesCache? = null,
) : MatchRepository {
    private val fixtures = MutableStateFlow<List<Match>>(emptyList())
    private val results = MutableStateFlow<List<Match>>(emptyList())
    /**
     * Insertion-ordered. An update re-inserts its entry, so the first key is always the least
     * recently stored match.
     */
    private val matchDetails = LinkedHashMap<String, Match>()
    /**
     * Guards list writes, matchDetails and the three flags. resolveById calls the api outside it,
     * so detail lookups don't wait behind a list fetch.
     */
    private val mutex = Mutex()
    /**
     * These flags are read without the lock as a fast path and checked again under it.
     */
    private var cacheLoaded = false
    private var fixturesInitialized = false
    private var resultsInitialized = false

    /**
     * Each new collector triggers the load check; if the first fetch fails with nothing to show,
     * the error reaches the collector.
     */
    override fun getFixtures(): Flow<List<Match>> = fixtures.onStart { ensureFixturesLoaded() }

    override fun getResults(): Flow<List<Match>> = results.onStart { ensureResultsLoaded() }

    /**
     * Gives the fresh or stored match, or null when neither exists.
     */
    override suspend fun getById(id: String): Match? = resolveById(id).value

    /**
     * Order: load the cache, read the local copy under the lock, then ask the api without it. If
     * the fetch fails, the local copy comes back marked cached, or missing when there is none. A
     * fresh match replaces the stored entry and is persisted.
     */
    override suspend fun resolveById(id: String): ContentResult<Match> {
        loadCacheIfNeeded()
        // Falls back to the list entry when no detail record has been stored for this id.
        val cached = mutex.withLock {
            matchDetails[id] ?: (fixtures.value + results.value).firstOrNull { it.id == id }
        }
        // Any failure of the call is treated as having no fresh data.
        val fresh = runCatching { api.matchById(id) }.getOrNull()
        if (fresh == null) return cached?.let(ContentResult.Companion::cached) ?: ContentResult.missing()
        mutex.withLock {
            rememberMatchDetailLocked(fresh)
            persistBestEffortLocked()
        }
        return ContentResult.fresh(fresh)
    }

    /**
     * Re-reads the match while it is LIVE; a match that is not live is emitted once and the flow
     * ends. An unknown id completes the flow without emitting anything.
     */
    override fun observeLive(id: String): Flow<Match> = flow {
        // Each round goes through resolveById, so a failed fetch re-emits the stored copy. Polling
        // continues every 15 s only while the status stays LIVE.
        while (true) {
            val match = resolveById(id).value ?: return@flow
            emit(match)
            if (match.status != MatchStatus.LIVE) return@flow
            delay(LIVE_POLL_INTERVAL_MS)
        }
    }

    /**
     * Holds the lock for the whole fetch, so it cannot interleave with the first-load path. A
     * failure keeps the current list and comes back as a failed Result.
     */
    override suspend fun refreshFixtures(): Result<Unit> = mutex.withLock {
        loadCacheIfNeededLocked()
        runCatching { api.fixtures() }
            .onSuccess {
                fixtures.value = it
                fixturesInitialized = true
                persistBestEffortLocked()
            }
            .map { Unit }
    }

    /**
     * A failure on any page fails the whole refresh and keeps the old results.
     */
    override suspend fun refreshResults(): Result<Unit> = mutex.withLock {
        loadCacheIfNeededLocked()
        runCatching { fetchResults() }
            .onSuccess {
                results.value = it
                resultsInitialized = true
                persistBestEffortLocked()
            }
            .map { Unit }
    }

    // A failed fetch is only reported when there is nothing to show yet.
    private suspend fun ensureFixturesLoaded() {
        // Unlocked fast path. The flag is checked again under the lock because another caller may
        // have finished loading in the meantime.
        if (fixturesInitialized) return
        mutex.withLock {
            loadCacheIfNeededLocked()
            // A cache hit sets this flag, so a list restored from disk skips the network here.
            if (fixturesInitialized) return
            runCatching { api.fixtures() }
                .onSuccess {
                    fixtures.value = it
                    fixturesInitialized = true
                    persistBestEffortLocked()
                }
                .onFailure { if (fixtures.value.isEmpty()) throw it }
        }
    }

    private suspend fun ensureResultsLoaded() {
        if (resultsInitialized) return
        mutex.withLock {
            loadCacheIfNeededLocked()
            if (resultsInitialized) return
            runCatching { fetchResults() }
                .onSuccess {
                    results.value = it
                    resultsInitialized = true
                    persistBestEffortLocked()
                }
                .onFailure { if (results.value.isEmpty()) throw it }
        }
    }

    // Pages through the results until the server has no more or the cache limit is reached.
    private suspend fun fetchResults(): List<Match> {
        // Example with a page size of 20 and a cap of 50: offsets 0, 20 and 40 are requested.
        // After the third page the list holds 60, the loop stops, and take trims it to 50.
        val loaded = mutableListOf<Match>()
        var offset = 0
        do {
            val page = api.matchResults(offset = offset, limit = BackendConstants.MATCH_RESULTS_PAGE_SIZE)
            loaded += page.items
            // The next offset comes from the page's own offset and limit, so a server that returns
            // a different limit is followed correctly.
            offset = page.offset + page.limit
        } while (page.hasMore && loaded.size < MAX_CACHED_RESULTS)
        // Duplicate ids across pages are dropped before the cap is applied, keeping the first
        // occurrence.
        return loaded.distinctBy { it.id }.take(MAX_CACHED_RESULTS)
    }

    private suspend fun loadCacheIfNeeded() {
        if (cacheLoaded) return
        mutex.withLock { loadCacheIfNeededLocked() }
    }

    /**
     * The caller must hold mutex.
     */
    private fun loadCacheIfNeededLocked() {
        if (cacheLoaded) return
        // Set before loading, so the cache is read at most once even when it is absent or returns
        // null.
        cacheLoaded = true
        val cached = cache?.load() ?: return
        // Cached lists only fill empty state; a cache hit marks both lists loaded, so afterwards
        // only the refresh calls reach the backend.
        if (fixtures.value.isEmpty()) fixtures.value = cached.fixtures
        fixturesInitialized = true
        if (results.value.isEmpty()) results.value = cached.results
        resultsInitialized = true
        if (matchDetails.isEmpty()) matchDetails.putAll(cached.matchDetails)
    }

    // Re-inserts the entry so the oldest ones are evicted first.
    private fun rememberMatchDetailLocked(match: Match) {
        // Removing first moves an existing id to the end of the insertion order.
        matchDetails.remove(match.id)
        matchDetails[match.id] = match
        // Evicts from the front, the least recently stored ids, until the size is within
        // MAX_CACHED_MATCH_DETAILS.
        while (matchDetails.size > MAX_CACHED_MATCH_DETAILS) {
            val first = matchDetails.keys.firstOrNull() ?: break
            matchDetails.remove(first)
        }
    }

    /**
     * Save errors are swallowed so a successful fetch is still reported as success.
     */
    private fun persistBestEffortLocked() {
        runCatching { persistLocked() }
    }

    private fun persistLocked() {
        // Writes the whole state each time, tagged with the current content scope key. toMap
        // copies the details, so later edits don't change the snapshot.
        cache?.save(
            MatchesCacheSnapshot(
                fixtures = fixtures.value,
                results = results.value,
                matchDetails = matchDetails.toMap(),
                scopeKey = currentContentScopeKey(),
                savedAt = null,
            ),
        )
    }

    private companion object {
        const val LIVE_POLL_INTERVAL_MS = 15_000L
    }
}
