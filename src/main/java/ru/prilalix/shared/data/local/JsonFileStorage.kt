/*
 * Defines reading and writing of one JSON text file, and builds a "team:league:season" scope key
 * whose ids default to BackendConstants values.
 */
package ru.prilalix.shared.data.local

import ru.prilalix.shared.data.remote.backend.BackendConstants

interface JsonFileStorage {
    fun read(): String?
    fun write(content: String)
}

fun currentContentScopeKey(
    teamId: Int = BackendConstants.DEFAULT_TEAM_ID,
    leagueId: Int = BackendConstants.DEFAULT_LEAGUE_ID,
    seasonId: Long = BackendConstants.DEFAULT_SEASON_ID,
): String =
    "$teamId:$leagueId:$seasonId"
