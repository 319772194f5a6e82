/*
 * Declares the team cache contract: load returns a nullable snapshot and save stores one. It also
 * holds count limits and the cache file name.
 */
package ru.prilalix.shared.data.local

interface TeamCache {
    fun load(): TeamCacheSnapshot?
    fun save(snapshot: TeamCacheSnapshot)
}

const val MAX_CACHED_CAREERS = 30
const val MAX_CACHED_PLAYER_DETAILS = 30

private const val TEAM_CACHE_FILE = "team_cache.json"

internal fun teamCacheFileName(): String = TEAM_CACHE_FILE
