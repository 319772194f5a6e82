package ru.prilalix.shared.data.local

interface JsonFileStorage {
    fun read(): String?
    fun write(content: String)
}

/**
 * With the defaults the key is "291:200:1107"; matches caches stamped with another key are
 * ignored.
 */
fun currentContentScopeKey(teamId: Int = 291, leagueId: Int = 200, seasonId: Long = 1107L): String =
    "$teamId:$leagueId:$seasonId"
