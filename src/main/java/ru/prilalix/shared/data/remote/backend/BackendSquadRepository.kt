/*
 * Serves the squad, the coaching and administration staff, single players and careers from the
 * backend API, keeping an in-memory copy that is seeded from an optional TeamCache snapshot and
 * written back after each successful fetch. The three lists live in MutableStateFlows. They share
 * one Mutex with two size-capped, insertion-ordered maps of player details and careers. Each fetch
 * path applies the snapshot under that lock before calling the API. Lookups by id try the network
 * first and fall back to the in-memory entry, tagging the result as fresh, cached or missing.
 */
package ru.prilalix.shared.data.remote.backend

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.prilalix.shared.data.local.MAX_CACHED_CAREERS
import ru.prilalix.shared.data.local.MAX_CACHED_PLAYER_DETAILS
import ru.prilalix.shared.data.local.TeamCache
import ru.prilalix.shared.data.local.TeamCacheSnapshot
import ru.prilalix.shared.data.local.currentContentScopeKey
import ru.prilalix.shared.domain.model.CareerEntry
import ru.prilalix.shared.domain.model.ContentResult
import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.model.StaffMember
import ru.prilalix.shared.domain.repository.SquadRepository

class BackendSquadRepository(
    private val api: LeningradetsApi,
    private val cache: TeamCache? = null,
) : SquadRepository {
    private val squad = MutableStateFlow<List<Player>>(emptyList())
    private val coaching = MutableStateFlow<List<StaffMember>>(emptyList())
    private val administration = MutableStateFlow<List<StaffMember>>(emptyList())
    /**
     * LinkedHashMap keeps insertion order, so the first key is always the oldest-remembered entry,
     * which the eviction loops below rely on.
     */
    private val playerDetails = LinkedHashMap<String, Player>()
    private val careers = LinkedHashMap<String, List<CareerEntry>>()
    private val mutex = Mutex()
    private var cacheLoaded = false
    private var squadInitialized = false
    private var coachingInitialized = false
    private var administrationInitialized = false

    /**
     * Each new collector triggers the load check. If the list is still empty and the fetch fails,
     * collection throws before emitting anything. Later refreshes reach existing collectors
     * through the StateFlow.
     */
    override fun getSquad(): Flow<List<Player>> = squad.onStart { ensureSquadLoaded(force = false) }

    override suspend fun getSquadWithStats(): List<Player> {
        ensureSquadLoaded(force = false)
        return squad.value
    }

    override suspend fun getById(id: String): Player? = resolveById(id).value

    override suspend fun resolveById(id: String): ContentResult<Player> {
        loadCacheIfNeeded()
        // A full detail entry wins over the lighter copy found in the squad list.
        val cached = mutex.withLock { playerDetails[id] ?: squad.value.firstOrNull { it.id == id } }
        // Any exception from the call is treated like a null response: there is no fresh data, and
        // the cached value, if any, is used.
        val fresh = runCatching { api.playerById(id) }.getOrNull()
        if (fresh == null) return cached?.let(ContentResult.Companion::cached) ?: ContentResult.missing()
        mutex.withLock {
            rememberPlayerDetailLocked(fresh)
            persistBestEffortLocked()
        }
        return ContentResult.fresh(fresh)
    }

    override suspend fun getCareer(tmPlayerId: String): List<CareerEntry> {
        return resolveCareer(tmPlayerId).value.orEmpty()
    }

    override suspend fun resolveCareer(tmPlayerId: String): ContentResult<List<CareerEntry>> {
        loadCacheIfNeeded()
        val cached = mutex.withLock { careers[tmPlayerId] }
        val result = runCatching { api.playerCareer(tmPlayerId) }
        // A successful call that returns null with nothing cached counts as a fresh empty career,
        // while a thrown error gives missing. For example, a null response with a cached list of 4
        // entries returns those 4 as cached.
        val fresh = result.getOrNull() ?: return when {
            cached != null -> ContentResult.cached(cached)
            result.isFailure -> ContentResult.missing()
            else -> ContentResult.fresh(emptyList())
        }
        mutex.withLock {
            rememberCareerLocked(tmPlayerId, fresh)
            persistBestEffortLocked()
        }
        return ContentResult.fresh(fresh)
    }

    override suspend fun getCoachingStaff(): List<StaffMember> {
        ensureCoachingLoaded(force = false)
        return coaching.value
    }

    override suspend fun getAdministration(): List<StaffMember> {
        ensureAdministrationLoaded(force = false)
        return administration.value
    }

    /**
     * The lock is held across the network call. A failure comes back as a Result and leaves the
     * current list unchanged, unlike ensureSquadLoaded, which can throw.
     */
    override suspend fun refreshSquad(): Result<Unit> = mutex.withLock {
        loadCacheIfNeededLocked()
        runCatching { api.squad() }
            .onSuccess {
                squad.value = it
                squadInitialized = true
                persistBestEffortLocked()
            }
            .map { Unit }
    }

    /**
     * There is no separate stats endpoint, so this repeats the full squad fetch.
     */
    override suspend fun refreshSquadStats(): Result<Unit> = refreshSquad()

    override suspend fun refreshCoachingStaff(): Result<Unit> = mutex.withLock {
        loadCacheIfNeededLocked()
        runCatching { api.coaches() }
            .onSuccess {
                coaching.value = it
                coachingInitialized = true
                persistBestEffortLocked()
            }
            .map { Unit }
    }

    override suspend fun refreshAdministration(): Result<Unit> = mutex.withLock {
        loadCacheIfNeededLocked()
        runCatching { api.adminStaff() }
            .onSuccess {
                administration.value = it
                administrationInitialized = true
                persistBestEffortLocked()
            }
            .map { Unit }
    }

    // A failed fetch is only reported when there is nothing to show yet.
    private suspend fun ensureSquadLoaded(force: Boolean) {
        // This unlocked fast path can race, so the flag is checked again inside the lock, and two
        // concurrent first callers fetch only once.
        if (!force && squadInitialized) return
        mutex.withLock {
            loadCacheIfNeededLocked()
            if (force || !squadInitialized) {
                runCatching { api.squad() }
                    .onSuccess {
                        squad.value = it
                        squadInitialized = true
                        persistBestEffortLocked()
                    }
                    .onFailure { error ->
                        if (squad.value.isEmpty()) throw error
                    }
            }
        }
    }

    private suspend fun ensureCoachingLoaded(force: Boolean) {
        if (!force && coachingInitialized) return
        mutex.withLock {
            loadCacheIfNeededLocked()
            if (force || !coachingInitialized) {
                runCatching { api.coaches() }
                    .onSuccess {
                        coaching.value = it
                        coachingInitialized = true
                        persistBestEffortLocked()
                    }
                    .onFailure { error ->
                        if (coaching.value.isEmpty()) throw error
                    }
            }
        }
    }

    private suspend fun ensureAdministrationLoaded(force: Boolean) {
        if (!force && administrationInitialized) return
        mutex.withLock {
            loadCacheIfNeededLocked()
            if (force || !administrationInitialized) {
                runCatching { api.adminStaff() }
                    .onSuccess {
                        administration.value = it
                        administrationInitialized = true
                        persistBestEffortLocked()
                    }
                    .onFailure { error ->
                        if (administration.value.isEmpty()) throw error
                    }
            }
        }
    }

    private suspend fun loadCacheIfNeeded() {
        if (cacheLoaded) return
        mutex.withLock { loadCacheIfNeededLocked() }
    }

    private fun loadCacheIfNeededLocked() {
        if (cacheLoaded) return
        // The flag is set before reading, so a missing cache, an empty snapshot or a throwing load
        // still counts as done, and the snapshot is read at most once.
        cacheLoaded = true
        val cached = cache?.load() ?: return
        // Only sections that are still empty are filled, so a non-empty list is never replaced by
        // the snapshot.
        if (squad.value.isEmpty()) squad.value = cached.squad
        // A section the snapshot holds is marked initialized, so a cache hit skips its first
        // network fetch and only refreshSquad or force reaches the backend afterwards; an empty
        // one is fetched.
        squadInitialized = squad.value.isNotEmpty()
        if (coaching.value.isEmpty()) coaching.value = cached.coaching
        coachingInitialized = coaching.value.isNotEmpty()
        if (administration.value.isEmpty()) administration.value = cached.administration
        administrationInitialized = administration.value.isNotEmpty()
        // The maps are merged only when empty, and they take the snapshot's iteration order as
        // their eviction order.
        if (playerDetails.isEmpty()) playerDetails.putAll(cached.playerDetails)
        if (careers.isEmpty()) careers.putAll(cached.careers)
    }

    // Re-inserts the entry so the oldest ones are evicted first.
    private fun rememberPlayerDetailLocked(player: Player) {
        playerDetails.remove(player.id)
        playerDetails[player.id] = player
        // For example, with a cap of 3 holding a, b and c, remembering d evicts a. Remembering b
        // instead moves it behind c and evicts nothing.
        while (playerDetails.size > MAX_CACHED_PLAYER_DETAILS) {
            val first = playerDetails.keys.firstOrNull() ?: break
            playerDetails.remove(first)
        }
    }

    /**
     * Keyed by tmPlayerId and trimmed in the same oldest-first way as player details, with its own
     * cap.
     */
    private fun rememberCareerLocked(tmPlayerId: String, entries: List<CareerEntry>) {
        careers.remove(tmPlayerId)
        careers[tmPlayerId] = entries
        while (careers.size > MAX_CACHED_CAREERS) {
            val first = careers.keys.firstOrNull() ?: break
            careers.remove(first)
        }
    }

    /**
     * Persistence errors are dropped. The in-memory state was already updated, so the caller still
     * gets its fresh data.
     */
    private fun persistBestEffortLocked() {
        runCatching { persistLocked() }
    }

    private fun persistLocked() {
        // toMap copies the maps, so the snapshot does not share the mutable maps that later calls
        // keep changing.
        cache?.save(
            TeamCacheSnapshot(
                squad = squad.value,
                coaching = coaching.value,
                administration = administration.value,
                playerDetails = playerDetails.toMap(),
                careers = careers.toMap(),
                scopeKey = currentContentScopeKey(),
                savedAt = null,
            ),
        )
    }
}
