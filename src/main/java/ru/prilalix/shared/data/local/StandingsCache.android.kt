/*
 * Creates a standings cache that reads and writes JSON through file storage named by
 * standingsCacheFileName().
 */
package ru.prilalix.shared.data.local

fun createStandingsCache(): StandingsCache =
    JsonStandingsCache(createJsonFileStorage(standingsCacheFileName()))
