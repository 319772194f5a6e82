/*
 * Saves standings tables by mode, plus league player stats, as JSON tagged with a content scope
 * key. Load rejects a payload saved under a different key than the current one. Save writes the
 * current key when the snapshot has none. Unreadable data loads as null.
 */
package ru.prilalix.shared.data.local

import kotlin.time.Clock

import ru.prilalix.shared.data.remote.backend.AppJson
import ru.prilalix.shared.domain.model.StandingsMode

/**
 * The key provider runs on every load and save, so it always reflects the scope at that moment.
 */
class JsonStandingsCache(
    private val storage: JsonFileStorage,
    private val currentScopeKey: () -> String = { currentContentScopeKey() },
) : StandingsCache {
    override fun load(): StandingsCacheSnapshot? {
        val raw = storage.read() ?: return null
        @Suppress("TooGenericExceptionCaught")
        return try {
            val payload = AppJson.json.decodeFromString(StandingsCachePayload.serializer(), raw)
            val scopedKey = payload.scopeKey
            // A payload with no stored key still loads.
            if (scopedKey != null && scopedKey != currentScopeKey()) {
                return null
            }
            StandingsCacheSnapshot(
                standingsByMode = payload.standingsByMode
                    .mapNotNull { (modeName, table) ->
                        runCatching { StandingsMode.valueOf(modeName) }.getOrNull()?.let { it to table }
                    }
                    .toMap(),
                leaguePlayerStats = payload.leaguePlayerStats,
                scopeKey = scopedKey,
                savedAt = payload.savedAt,
            )
        } catch (_: Throwable) {
            null
        }
    }

    override fun save(snapshot: StandingsCacheSnapshot) {
        val scopeKey = snapshot.scopeKey ?: currentScopeKey()
        val payload = StandingsCachePayload(
            standingsByMode = snapshot.standingsByMode.mapKeys { (mode, _) -> mode.name },
            leaguePlayerStats = snapshot.leaguePlayerStats,
            scopeKey = scopeKey,
            savedAt = snapshot.savedAt ?: Clock.System.now(),
        )
        storage.write(AppJson.json.encodeToString(StandingsCachePayload.serializer(), payload))
    }
}
