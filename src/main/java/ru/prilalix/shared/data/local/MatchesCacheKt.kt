@file:JvmName("MatchesCacheKt")

package ru.prilalix.shared.data.local

/**
 * Callers get this name through matchesCacheFileName().
 */
private const val MATCHES_CACHE_FILE: String = "matches_cache.json"

/** Имя файла кеша вкладки «Матчи». */
fun matchesCacheFileName(): String = MATCHES_CACHE_FILE

const val MAX_CACHED_MATCH_DETAILS: Int = 30

const val MAX_CACHED_RESULTS: Int = 200
