/*
 * Defines the standings cache contract and exposes its fixed JSON file name within the module.
 */
package ru.prilalix.shared.data.local

private const val STANDINGS_CACHE_FILE: String = "standings_cache.json"

interface StandingsCache {
  fun load(): StandingsCacheSnapshot?

  fun save(snapshot: StandingsCacheSnapshot)
}

internal fun standingsCacheFileName(): String = STANDINGS_CACHE_FILE
