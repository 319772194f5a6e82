package ru.prilalix.shared.data.local

/**
 * Кеш состояния вкладки «Матчи» в JSON-файле.
 */
interface MatchesCache {
    /**
     * A null result means there is no snapshot to restore.
     */
    fun load(): MatchesCacheSnapshot?
    fun save(snapshot: MatchesCacheSnapshot)
}

/**
 * Callers get this name through matchesCacheFileName().
 */
private const val MATCHES_CACHE_FILE: String = "matches_cache.json"

/** Имя файла кеша вкладки «Матчи». */
fun matchesCacheFileName(): String = MATCHES_CACHE_FILE

const val MAX_CACHED_MATCH_DETAILS: Int = 30

const val MAX_CACHED_RESULTS: Int = 200
