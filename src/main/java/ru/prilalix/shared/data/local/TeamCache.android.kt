/*
 * Builds the team cache as JSON stored in the team cache file.
 */
package ru.prilalix.shared.data.local

fun createTeamCache(): TeamCache = JsonTeamCache(createJsonFileStorage(teamCacheFileName()))
