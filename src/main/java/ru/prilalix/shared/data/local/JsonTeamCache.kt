/*
 * Saves the team squad, coaching, administration, player details and careers as JSON, scoped by
 * content key in the same way as the standings cache. The player-detail and career maps are cut to
 * their last MAX_CACHED_PLAYER_DETAILS and MAX_CACHED_CAREERS entries on both save and load. This
 * means a file written with larger limits still loads within the current ones.
 */
package ru.prilalix.shared.data.local

import kotlin.time.Clock

import ru.prilalix.shared.data.remote.backend.AppJson

class JsonTeamCache(
    private val storage: JsonFileStorage,
    private val currentScopeKey: () -> String = { currentContentScopeKey() },
) : TeamCache {
    override fun load(): TeamCacheSnapshot? {
        val raw = storage.read() ?: return null
        @Suppress("TooGenericExceptionCaught")
        return try {
            val payload = AppJson.json.decodeFromString(TeamCachePayload.serializer(), raw)
            val scopedKey = payload.scopeKey
            if (scopedKey != null && scopedKey != currentScopeKey()) {
                // Returning null here leaves load, so callers see a scope mismatch just as they
                // see a missing file.
                return null
            }
            TeamCacheSnapshot(
                squad = payload.squad,
                coaching = payload.coaching,
                administration = payload.administration,
                playerDetails = payload.playerDetails.entries.toList()
                    .takeLast(MAX_CACHED_PLAYER_DETAILS)
                    .associate { it.key to it.value },
                careers = payload.careers.entries.toList()
                    .takeLast(MAX_CACHED_CAREERS)
                    .associate { it.key to it.value },
                scopeKey = scopedKey,
                savedAt = payload.savedAt,
            )
        } catch (_: Throwable) {
            // A decode or storage error is caught here too, so the cache never throws on load.
            null
        }
    }

    override fun save(snapshot: TeamCacheSnapshot) {
        val payload = TeamCachePayload(
            squad = snapshot.squad,
            coaching = snapshot.coaching,
            administration = snapshot.administration,
            playerDetails = snapshot.playerDetails.entries.toList()
                .takeLast(MAX_CACHED_PLAYER_DETAILS)
                .associate { it.key to it.value },
            careers = snapshot.careers.entries.toList()
                .takeLast(MAX_CACHED_CAREERS)
                .associate { it.key to it.value },
            scopeKey = snapshot.scopeKey ?: currentScopeKey(),
            savedAt = snapshot.savedAt ?: Clock.System.now(),
        )
        storage.write(AppJson.json.encodeToString(TeamCachePayload.serializer(), payload))
    }
}
