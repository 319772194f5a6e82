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
