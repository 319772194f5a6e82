/*
 * Serves league standings for each StandingsMode and league player stats as flows backed by
 * in-memory state flows, filled first from an optional cache snapshot and then from the API.
 * Collecting a flow starts a one-time load through onStart, while the refresh methods always call
 * the API and report the outcome as a Result. Every change to state runs under one Mutex, and the
 * cache is read once, on the first locked call, before any API fetch. Each successful fetch writes
 * the whole state back to the cache and ignores save errors.
 */
package ru.prilalix.shared.data.remote.backend

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.prilalix.shared.data.local.StandingsCache
import ru.prilalix.shared.data.local.StandingsCacheSnapshot
import ru.prilalix.shared.data.local.currentContentScopeKey
import ru.prilalix.shared.domain.model.LeaguePlayerStatCategory
import ru.prilalix.shared.domain.model.Standing
import ru.prilalix.shared.domain.model.StandingsMode
import ru.prilalix.shared.domain.repository.StandingsRepository

class BackendStandingsRepository(
    private val api: LeningradetsApi,
    private val cache: StandingsCache? = null,
) : StandingsRepository {
    /**
     * One flow per StandingsMode entry is created up front, so getValue never misses a mode.
     */
    private val standings = StandingsMode.entries.associateWith { mode ->
        MutableStateFlow<List<Standing>>(emptyList())
    }
    /**
     * A mode's flag becomes true after a successful API fetch, even an empty one, or when the
     * cache supplied non-empty rows for it.
     */
    private val standingsInitialized = StandingsMode
        .entries.associateWith { false }.toMutableMap()
    private val leaguePlayerStats = MutableStateFlow<List<LeaguePlayerStatCategory>>(emptyList())
    private var cacheLoaded = false
    private var leaguePlayerStatsInitialized = false
    private val mutex = Mutex()

    override fun getStandings(mode: StandingsMode): Flow<List<Standing>> =
        standings.getValue(mode).onStart { ensureLoaded(mode = mode, force = false) }

    override fun getLeaguePlayerStats(): Flow<List<LeaguePlayerStatCategory>> =
        leaguePlayerStats.onStart { ensureLeaguePlayerStatsLoaded(force = false) }

    /**
     * The flag is checked once without the lock for speed and again inside it, so two collectors
     * starting together cause only one API call.
     */
    private suspend fun ensureLoaded(mode: StandingsMode, force: Boolean) {
        val store = standings.getValue(mode)
        if (!force && standingsInitialized.getValue(mode)) return

        mutex.withLock {
            loadCacheIfNeededLocked()
            if (!force && standingsInitialized.getValue(mode)) return
            // When the call fails but rows are already present, the error is dropped and
            // collectors keep seeing the existing rows.
            runCatching { api.standings(mode) }
                .onSuccess {
                    store.value = it
                    standingsInitialized[mode] = true
                    persistBestEffortLocked()
                }
                // A failed load is only surfaced when there is nothing to show.
                .onFailure { if (store.value.isEmpty()) throw it }
        }
    }

    private suspend fun ensureLeaguePlayerStatsLoaded(force: Boolean) {
        if (!force && leaguePlayerStatsInitialized) return

        mutex.withLock {
            loadCacheIfNeededLocked()
            if (!force && leaguePlayerStatsInitialized) return
            runCatching { api.leaguePlayerStats() }
                .onSuccess {
                    leaguePlayerStats.value = it
                    leaguePlayerStatsInitialized = true
                    persistBestEffortLocked()
                }
                .onFailure { if (leaguePlayerStats.value.isEmpty()) throw it }
        }
    }

    /**
     * Unlike ensureLoaded, this ignores the initialized flag and never throws a fetch error; a
     * failure comes back as Result.failure and leaves the stored rows unchanged.
     */
    override suspend fun refreshStandings(mode: StandingsMode): Result<Unit> =
        mutex.withLock {
            loadCacheIfNeededLocked()
            val store = standings.getValue(mode)
            runCatching { api.standings(mode) }
                .onSuccess {
                    store.value = it
                    standingsInitialized[mode] = true
                    persistBestEffortLocked()
                }
                .map { Unit }
        }

    override suspend fun refreshLeaguePlayerStats(): Result<Unit> =
        mutex.withLock {
            loadCacheIfNeededLocked()
            runCatching { api.leaguePlayerStats() }
                .onSuccess {
                    leaguePlayerStats.value = it
                    leaguePlayerStatsInitialized = true
                    persistBestEffortLocked()
                }
                .map { Unit }
        }

    private fun loadCacheIfNeededLocked() {
        if (cacheLoaded) return
        // The flag is set before the lookups, so a missing cache or a null snapshot is not tried
        // again on later calls.
        cacheLoaded = true

        val activeCache = cache ?: return
        val snapshot = activeCache.load() ?: return

        StandingsMode.entries.forEach { mode ->
            val store = standings.getValue(mode)
            // Rows already in memory take priority over the cached ones.
            if (store.value.isEmpty()) {
                store.value = snapshot.standingsByMode[mode].orEmpty()
            }
            // A mode the snapshot holds rows for is marked loaded, so afterwards only
            // refreshStandings reaches the API for it; an empty mode is still fetched.
            standingsInitialized[mode] = store.value.isNotEmpty()
        }
        if (leaguePlayerStats.value.isEmpty()) {
            leaguePlayerStats.value = snapshot.leaguePlayerStats
        }
        leaguePlayerStatsInitialized = leaguePlayerStats.value.isNotEmpty()
    }

    private fun persistBestEffortLocked() {
        // A failed save is discarded; the in-memory values stay as just updated.
        runCatching { persistLocked() }
    }

    private fun persistLocked() {
        val activeCache = cache ?: return
        activeCache.save(
            StandingsCacheSnapshot(
                standingsByMode = StandingsMode.entries.associateWith { standings.getValue(it).value },
                leaguePlayerStats = leaguePlayerStats.value,
                scopeKey = currentContentScopeKey(),
                savedAt = null,
            ),
        )
    }
}
