/*
 * Stores match data as JSON through a JsonFileStorage and reads it back. Lists are trimmed on both
 * save and load, and each payload is stamped with a scope key so that data saved for a different
 * team, league or season is dropped.
 */
package ru.prilalix.shared.data.local

import kotlin.time.Clock
import ru.prilalix.shared.data.remote.backend.AppJson

class JsonMatchesCache(
    private val storage: JsonFileStorage,
    private val currentScopeKey: () -> String = { currentContentScopeKey() },
) : MatchesCache {
    override fun load(): MatchesCacheSnapshot? {
        val raw = storage.read() ?: return null
        // Any decoding failure yields null instead of throwing, and so does a storage read of
        // null.
        return runCatching {
            val payload = AppJson.json.decodeFromString(MatchesCachePayload.serializer(), raw)
            val scope = payload.scopeKey
            // A cache saved for another scope is discarded; one with no scope key is still
            // accepted.
            if (scope != null && scope != currentScopeKey()) return null
            MatchesCacheSnapshot(
                fixtures = payload.fixtures,
                results = payload.results.take(MAX_CACHED_RESULTS),
                matchDetails = payload.matchDetails.entries.toList().takeLast(MAX_CACHED_MATCH_DETAILS)
                    .associate { it.key to it.value },
                scopeKey = scope,
                savedAt = payload.savedAt,
            )
        }.getOrNull()
    }

    override fun save(snapshot: MatchesCacheSnapshot) {
        val content = AppJson.json.encodeToString(
            MatchesCachePayload.serializer(),
            MatchesCachePayload(
                fixtures = snapshot.fixtures,
                results = snapshot.results.take(MAX_CACHED_RESULTS),
                matchDetails = snapshot.matchDetails.entries.toList().takeLast(MAX_CACHED_MATCH_DETAILS)
                    .associate { it.key to it.value },
                scopeKey = snapshot.scopeKey ?: currentScopeKey(),
                savedAt = snapshot.savedAt ?: Clock.System.now(),
            ),
        )
        storage.write(content)
    }
}
