/*
 * JVM tests for the JSON file caches, run over files kept in memory. They check five things: the
 * size caps each cache trims to; a payload in an older shape still loads with defaults; a cache
 * saved under one season scope is ignored under another; a snapshot that lacks a section leaves
 * that section to the backend; and the fan tickets cache drops finished matches together with
 * their PDFs.
 */
package ru.prilalix.shared.data.local

import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.prilalix.shared.data.remote.backend.BackendSquadRepository
import ru.prilalix.shared.data.remote.backend.BackendStandingsRepository
import ru.prilalix.shared.data.remote.backend.LeningradetsApi
import ru.prilalix.shared.domain.model.CareerEntry
import ru.prilalix.shared.domain.model.Competition
import ru.prilalix.shared.domain.model.FanIssuedTicket
import ru.prilalix.shared.domain.model.FanIssuedTicketStatus
import ru.prilalix.shared.domain.model.FanMatchSnapshot
import ru.prilalix.shared.domain.model.FanMyTicketsResponse
import ru.prilalix.shared.domain.model.FanTicketGroup
import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.model.MatchStatus
import ru.prilalix.shared.domain.model.NewsCategory
import ru.prilalix.shared.domain.model.NewsItem
import ru.prilalix.shared.domain.model.Opponent
import ru.prilalix.shared.domain.model.StandingsMode
import ru.prilalix.stubs.backend.BackendStub

class JsonCachesTest {
    /**
     * A JsonFileStorage kept in a string: read gives null before any write, as for a missing file,
     * and each write replaces the whole text.
     */
    private class MemoryFile(var text: String? = null) : JsonFileStorage {
        override fun read() = text
        override fun write(content: String) {
            text = content
        }
    }

    /**
     * A fixed clock reading, so ages and kickoff windows below work out exactly.
     */
    private val now = Instant.parse("2025-05-10T12:00:00Z")

    @Test
    fun cachesKeepTheirLimits() {
        val news = JsonNewsFeedCache(MemoryFile())
        // Item n1 is the newest and n60 the oldest, each one a minute older than the one before.
        val items = (1..60).map { NewsItem("n$it", "Новость $it", "", null, now - it.minutes, "club", NewsCategory.CLUB) }
        news.save(NewsFeedCacheSnapshot(items, offset = 60, hasMore = true, watermark = now, savedAt = now))
        val loadedNews = news.load()!!
        // Sixty items are cut to the newest 54: the cache keeps the head of the list and drops the
        // tail.
        assertEquals(items.take(54), loadedNews.items)
        // The six dropped items come off the offset too: 60 − 6 = 54, so the offset still equals
        // the number of items kept.
        assertEquals("the offset moves back by the dropped tail", 54, loadedNews.offset)

        // A payload from before offset, hasMore and watermark were stored.
        val old = JsonNewsFeedCache(MemoryFile("""{"items":[{"id":"n1","title":"t","summary":"","imageUrl":null,"publishedAt":"2025-05-10T11:00:00Z","source":"club","category":"CLUB"}]}"""))
        // Missing fields take defaults. The offset is the item count, 1; hasMore is true; the
        // watermark is the item's publishedAt, 11:00, one hour before now; savedAt is null.
        assertEquals(NewsFeedCacheSnapshot(old.load()!!.items, 1, true, now - 1.hours, null), old.load())
        // Malformed JSON makes load return null instead of throwing.
        assertNull(JsonNewsFeedCache(MemoryFile("{items:")).load())

        val matches = JsonMatchesCache(MemoryFile())
        // 201 results against a cap of 200: the first 200 in list order are kept.
        val results = (1..201).map { match("r$it") }
        val details = (1..31).associate { "d$it" to match("d$it") }
        matches.save(MatchesCacheSnapshot(emptyList(), results, details, null, now))
        val loadedMatches = matches.load()!!
        assertEquals(results.take(200), loadedMatches.results)
        // 31 details against a cap of 30: insertion order stands for age, so d1, put in first, is
        // the one dropped.
        assertEquals("the oldest detail goes first", details.keys.drop(1), loadedMatches.matchDetails.keys.toList())

        val team = JsonTeamCache(MemoryFile())
        val careers = (1..31).associate { "p$it" to emptyList<CareerEntry>() }
        team.save(TeamCacheSnapshot(emptyList(), emptyList(), emptyList(), emptyMap(), careers, null, now))
        // Careers follow the same rule as match details: 31 entries, and p1, inserted first, goes.
        assertEquals(careers.keys.drop(1), team.load()!!.careers.keys.toList())
    }

    @Test
    fun scopedCachesIgnoreAnotherSeason() {
        // The default scope key comes out as 291:200:1107, as asserted below; passing seasonId
        // 1108 gives a different key.
        val thisSeason = { currentContentScopeKey() }
        val nextSeason = { currentContentScopeKey(seasonId = 1108L) }

        val matchesFile = MemoryFile()
        JsonMatchesCache(matchesFile, thisSeason).save(MatchesCacheSnapshot(listOf(match("f1")), emptyList(), emptyMap(), null, now))
        // save stamps the snapshot with the scope key current at that moment.
        assertEquals("291:200:1107", JsonMatchesCache(matchesFile, thisSeason).load()!!.scopeKey)
        // Same file under a different scope: load treats the mismatch as no cache at all.
        assertNull(JsonMatchesCache(matchesFile, nextSeason).load())

        val teamFile = MemoryFile()
        JsonTeamCache(teamFile, thisSeason).save(TeamCacheSnapshot(emptyList(), emptyList(), emptyList(), emptyMap(), emptyMap(), null, now))
        assertNull(JsonTeamCache(teamFile, nextSeason).load())

        val standingsFile = MemoryFile()
        JsonStandingsCache(standingsFile, thisSeason).save(StandingsCacheSnapshot(mapOf(StandingsMode.ALL to emptyList()), emptyList(), null, now))
        assertNull(JsonStandingsCache(standingsFile, nextSeason).load())

        // A file written before scope keys were stored is still used; a table mode no longer known is dropped.
        val unscoped = JsonStandingsCache(MemoryFile("""{"standingsByMode":{"ALL":[],"HOME":[]}}"""), nextSeason).load()
        assertEquals(setOf(StandingsMode.ALL), unscoped!!.standingsByMode.keys)
        // An empty object loads as a snapshot with no scope key, and any scope accepts it.
        assertNotNull(JsonMatchesCache(MemoryFile("{}"), nextSeason).load())
    }

    @Test
    fun aSectionTheSnapshotLacksIsFetchedOnTheNextStart() = runBlocking {
        val backend = BackendStub().start()
        try {
            val api = LeningradetsApi(backend.baseUrl)
            // Only one player was looked up and only the player stats were read before the app closed.
            val teamFile = MemoryFile()
            BackendSquadRepository(api, JsonTeamCache(teamFile)).getById("p-01")
            // The second repository must still return a non-empty squad, so a snapshot without
            // that section is not read as an empty cached list.
            assertTrue(BackendSquadRepository(api, JsonTeamCache(teamFile)).getSquadWithStats().isNotEmpty())
            val standingsFile = MemoryFile()
            // first() takes one emission of the stats flow, which is enough to write the file.
            BackendStandingsRepository(api, JsonStandingsCache(standingsFile)).getLeaguePlayerStats().first()
            // Standings were never read before, so they must come from the backend rather than as
            // an empty table from the snapshot.
            assertTrue(BackendStandingsRepository(api, JsonStandingsCache(standingsFile)).getStandings(StandingsMode.ALL).first().isNotEmpty())
        } finally {
            // Stopped in finally, so a failed assertion does not leave the stub serving for later
            // tests.
            backend.stop()
        }
    }

    @Test
    fun ticketsCacheDropsPlayedMatchesWithTheirPdfs() {
        val file = MemoryFile()
        val pdfs = InMemoryBinaryDirStorage()
        // The trailing lambda is the clock; fixing it at now makes the played check repeatable.
        val cache = JsonFanSecretTicketsCache(file, pdfs) { now }
        // With two hours' grace a match that kicked off three hours ago is over, one that kicked off an hour ago is not.
        val groups = listOf(group("old", now - 3.hours), group("new", now - 1.hours))
        // 7200 seconds is the two hours' grace. The old group kicked off at now − 3h, and adding
        // 2h gives now − 1h, already past, so it is over. The new group kicked off at now − 1h,
        // and adding 2h gives now + 1h, so it is still on.
        cache.save(FanSecretTicketsCacheSnapshot("install-1", null, FanMyTicketsResponse(true, groups = groups), 7200, now))
        cache.writePdf("t-old", byteArrayOf(1))
        // The ../ prefix is cut off, leaving the bare name, so this PDF is stored as t-new.pdf in
        // the directory.
        cache.writePdf("../t-new", byteArrayOf(2))

        // load itself prunes: the old group and its t-old PDF are gone with no new save in
        // between.
        assertEquals(listOf("new"), cache.load()!!.tickets.groups.map { it.eventId })
        assertEquals(setOf("t-new.pdf"), pdfs.listFileNames())
        // A fresh cache over the same file and directory gives the same pruned list.
        assertEquals(listOf("new"), JsonFanSecretTicketsCache(file, pdfs) { now }.load()!!.tickets.groups.map { it.eventId })
        // A path with nothing after its last separator yields no file name.
        assertNull(pdfFileName("../"))

        // clear removes the JSON snapshot and every stored PDF.
        cache.clear()
        assertNull(cache.load())
        assertEquals(emptySet<String>(), pdfs.listFileNames())
    }

    /**
     * Every match built here is the same finished 1:0 home game; only the id differs.
     */
    private fun match(id: String) = Match(
        id, Competition("fnl", "Лига PARI", "ЛП"), Opponent("ufa", "Уфа", "УФА", null),
        isHome = true, kickoff = now, status = MatchStatus.FINISHED, homeScore = 1, awayScore = 0, venue = "Рощино", round = "1",
    )

    /**
     * Each group holds one issued ticket t-<event>, issued a day before kickoff, and a match
     * snapshot with the group's own kickoff.
     */
    private fun group(event: String, kickoff: Instant) = FanTicketGroup(
        event, "SKA2", false, 2, kickoff,
        FanMatchSnapshot("m-$event", 200, 291, 1107L, kickoff, "ufa", "Уфа", "УФА", isHome = true, competitionName = "Лига PARI", venue = "Рощино", round = "1"),
        listOf(FanIssuedTicket("t-$event", event, FanIssuedTicketStatus.ISSUED, kickoff - 24.hours)),
    )
}
