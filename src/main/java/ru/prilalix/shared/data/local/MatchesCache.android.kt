/*
 * Builds the Android matches cache as a JsonMatchesCache over file-backed JSON storage named by
 * matchesCacheFileName.
 */
package ru.prilalix.shared.data.local

fun createMatchesCache(): MatchesCache = JsonMatchesCache(
    storage = createJsonFileStorage(matchesCacheFileName()),
)
