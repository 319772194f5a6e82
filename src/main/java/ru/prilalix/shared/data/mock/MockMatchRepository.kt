/*
 * Serves match lists from in-memory state flows seeded once from MockMatchData at construction,
 * and simulates live match progress. Lookups by id search fixtures and then results after a fixed
 * network-like delay, and getById simply unwraps resolveById. observeLive replays a fixed timeline
 * tick by tick, accumulating events and goals until minute 90, when it emits a finished match.
 */
package ru.prilalix.shared.data.mock

import kotlin.time.Clock
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import ru.prilalix.shared.domain.model.ContentResult
import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.model.MatchEvent
import ru.prilalix.shared.domain.model.MatchEventType
import ru.prilalix.shared.domain.model.MatchStatus
import ru.prilalix.shared.domain.repository.MatchRepository

/**
 * Фейковый репозиторий матчей: фикстуры, результаты и имитация live-таймлайна.
 */
class MockMatchRepository : MatchRepository {

    private val fixtures = MutableStateFlow(MockMatchData.fixtures(Clock.System.now()))
    private val results = MutableStateFlow(MockMatchData.results(Clock.System.now()))

    override fun getFixtures(): Flow<List<Match>> = fixtures.asStateFlow()

    override fun getResults(): Flow<List<Match>> = results.asStateFlow()

    override suspend fun getById(id: String): Match? =
        resolveById(id).value

    override suspend fun resolveById(id: String): ContentResult<Match> {
        delay(NETWORK_DELAY_MS)
        val match = findMatch(id)
        return if (match != null) ContentResult.fresh(match) else ContentResult.missing()
    }

    /**
     * Fixtures come first in the concatenation, so a fixture wins over a result with the same id;
     * unlike resolveById there is no delay.
     */
    private fun findMatch(id: String): Match? =
        (fixtures.value + results.value).firstOrNull { it.id == id }

    override fun observeLive(id: String): Flow<Match> = flow {
        // An unknown id completes the flow without emitting anything.
        val base = findMatch(id) ?: return@flow
        if (base.status != MatchStatus.LIVE) {
            emit(base); return@flow
        }
        val timeline = MockMatchData.liveTimeline
        var minute = 0
        val emitted = mutableListOf<MatchEvent>()
        // Scores start at zero, ignoring the base match's scores; only GOAL events from the
        // timeline count.
        var home = 0
        var away = 0
        // Каждый тик сдвигает игровое время на 3 минуты, пока матч не дойдёт до 90-й
        while (true) {
            // The check against emitted counts each event once, though an event equal to an
            // earlier one is also skipped.
            val fresh = timeline.filter { it.minute <= minute }.filterNot { it in emitted }
            fresh.forEach { ev ->
                emitted += ev
                if (ev.type == MatchEventType.GOAL) {
                    if (ev.home) home++ else away++
                }
            }
            // Minutes go 0, 3 … 90, so the 31st emission is the finished one, after 30 delays of
            // 700 ms.
            val done = minute >= 90
            emit(
                base.copy(
                    status = if (done) MatchStatus.FINISHED else MatchStatus.LIVE,
                    homeScore = home,
                    awayScore = away,
                    minute = minute.coerceAtMost(90),
                    events = emitted.sortedBy { it.minute },
                )
            )
            if (done) break
            delay(700L)
            minute += 3
        }
    }

    private companion object {
        const val NETWORK_DELAY_MS = 300L
    }
}
