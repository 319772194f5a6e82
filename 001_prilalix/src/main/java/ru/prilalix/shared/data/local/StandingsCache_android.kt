package ru.prilalix.shared.data.local

/**
 * Android actual: JSON cache stored in the standings cache file.
 */
actual fun createStandingsCache(): StandingsCache =
    JsonStandingsCache(createJsonFileStorage(standingsCacheFileName()))
