/*
 * Supplies demo match data relative to a caller-supplied instant. Fixtures begin with the live
 * match and schedule three games ahead, and results lie behind that instant. Standings and the
 * live timeline are fixed. Each private opponent is used by exactly one match, and all matches
 * share one competition.
 */
package ru.prilalix.shared.data.mock

import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import ru.prilalix.shared.domain.model.Competition
import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.model.MatchEvent
import ru.prilalix.shared.domain.model.MatchEventType
import ru.prilalix.shared.domain.model.MatchStatus
import ru.prilalix.shared.domain.model.Opponent
import ru.prilalix.shared.domain.model.Standing

/**
 * Built-in demo data: opponents, fixtures, results, standings and the
 * live-match timeline.
 */
internal object MockMatchData {

    /**
     * Uses the name for shortName as well and leaves logoUrl null, so no demo opponent carries a
     * logo URL.
     */
    private fun opponent(id: String, name: String) =
        Opponent(id = id, name = name, shortName = name, logoUrl = null)

    /**
     * Each of these eight opponents appears in exactly one match: ufa in the live match, rodina,
     * ska and arsenal in fixtures, and the other four in results.
     */
    private val ufa = opponent("ufa", "Уфа")
    private val rodina = opponent("rodina", "Родина")
    private val ska = opponent("ska", "СКА-Хабаровск")
    private val arsenal = opponent("arsenal", "Арсенал")
    private val shinnik = opponent("shinnik", "Шинник")
    private val sokol = opponent("sokol", "Сокол")
    private val baltika = opponent("baltika", "Балтика")
    private val chaika = opponent("chaika", "Чайка")

    /** Домашний стадион. */
    const val HOME_VENUE = "СШ «Ленинградец», Рощино"

    /**
     * Shared by every match built here.
     */
    val competition = Competition("pari", "Лига PARI", "PARI")

    /**
     * Id of the match from liveMatch. Because fixtures puts that match first, the same id also
     * appears in the fixtures list.
     */
    const val LIVE_MATCH_ID = "live-1"

    /**
     * Kickoff is now minus 10 minutes as plain elapsed time, with no time zone. The score starts
     * at 0:0, minute at 0 and events empty. liveTimeline holds the canned events separately, and
     * its goals tally 3:1 for home=true events: 12', 55' and 78' against 40'.
     */
    fun liveMatch(now: Instant) = Match(
        id = LIVE_MATCH_ID,
        competition = competition,
        opponent = ufa,
        isHome = true,
        kickoff = now.minus(10, DateTimeUnit.MINUTE),
        status = MatchStatus.LIVE,
        homeScore = 0,
        awayScore = 0,
        venue = HOME_VENUE,
        round = "1-й тур",
        minute = 0,
        events = emptyList(),
    )

    /**
     * Rebuilds the live match from the same now and adds three scheduled games with null scores,
     * 3, 10 and 17 days ahead. These day steps use the system default time zone, so across a
     * daylight-saving change one step can differ from 24 hours.
     */
    fun fixtures(now: Instant): List<Match> = listOf(
        liveMatch(now),
        Match(
            id = "fix-2",
            competition = competition,
            opponent = rodina,
            isHome = false,
            kickoff = now.plus(3, DateTimeUnit.DAY, TimeZone.currentSystemDefault()),
            status = MatchStatus.SCHEDULED,
            homeScore = null,
            awayScore = null,
            venue = "Москва, стадион «Родина»",
            round = "2-й тур",
        ),
        Match(
            id = "fix-3",
            competition = competition,
            opponent = ska,
            isHome = true,
            kickoff = now.plus(10, DateTimeUnit.DAY, TimeZone.currentSystemDefault()),
            status = MatchStatus.SCHEDULED,
            homeScore = null,
            awayScore = null,
            venue = HOME_VENUE,
            round = "3-й тур",
        ),
        Match(
            id = "fix-4",
            competition = competition,
            opponent = arsenal,
            isHome = false,
            kickoff = now.plus(17, DateTimeUnit.DAY, TimeZone.currentSystemDefault()),
            status = MatchStatus.SCHEDULED,
            homeScore = null,
            awayScore = null,
            venue = "Тула, стадион «Арсенал»",
            round = "4-й тур",
        ),
    )

    /**
     * Four finished games 5, 9, 13 and 17 days before now, newest first, using the same time-zone
     * day arithmetic as fixtures. Scores sit in homeScore and awayScore next to isHome; for
     * example, res-2 is away with 1 and 2.
     */
    fun results(now: Instant): List<Match> = listOf(
        Match(
            id = "res-1",
            competition = competition,
            opponent = shinnik,
            isHome = true,
            kickoff = now.minus(5, DateTimeUnit.DAY, TimeZone.currentSystemDefault()),
            status = MatchStatus.FINISHED,
            homeScore = 3,
            awayScore = 0,
            venue = HOME_VENUE,
            round = "Контрольный матч",
        ),
        Match(
            id = "res-2",
            competition = competition,
            opponent = sokol,
            isHome = false,
            kickoff = now.minus(9, DateTimeUnit.DAY, TimeZone.currentSystemDefault()),
            status = MatchStatus.FINISHED,
            homeScore = 1,
            awayScore = 2,
            venue = "Саратов, стадион «Локомотив»",
            round = "Контрольный матч",
        ),
        Match(
            id = "res-3",
            competition = competition,
            opponent = baltika,
            isHome = true,
            kickoff = now.minus(13, DateTimeUnit.DAY, TimeZone.currentSystemDefault()),
            status = MatchStatus.FINISHED,
            homeScore = 0,
            awayScore = 1,
            venue = HOME_VENUE,
            round = "Контрольный матч",
        ),
        Match(
            id = "res-4",
            competition = competition,
            opponent = chaika,
            isHome = false,
            kickoff = now.minus(17, DateTimeUnit.DAY, TimeZone.currentSystemDefault()),
            status = MatchStatus.FINISHED,
            homeScore = 1,
            awayScore = 1,
            venue = "Песчанокопское, стадион «Чайка»",
            round = "Контрольный матч",
        ),
    )

    /**
     * Rows are positional, so the argument order must follow the Standing constructor. The list is
     * written already ordered by its first value, 1 to 10, and is not sorted here. Only the
     * Ленинградец row sets the last flag to true, and that name is not one of the opponents above.
     */
    fun standings(): List<Standing> = listOf(
        Standing(1, "Балтика", 6, 5, 1, 0, 12, 3, 16, false),
        Standing(2, "Уфа", 6, 4, 1, 1, 10, 5, 13, false),
        Standing(3, "Родина", 6, 4, 0, 2, 9, 6, 12, false),
        Standing(4, "Ленинградец", 6, 3, 2, 1, 8, 5, 11, true),
        Standing(5, "Арсенал", 6, 3, 1, 2, 7, 6, 10, false),
        Standing(6, "СКА-Хабаровск", 6, 2, 3, 1, 6, 5, 9, false),
        Standing(7, "Чайка", 6, 2, 2, 2, 6, 7, 8, false),
        Standing(8, "Сокол", 6, 1, 3, 2, 4, 6, 6, false),
        Standing(9, "Шинник", 6, 1, 1, 4, 4, 10, 4, false),
        Standing(10, "Торпедо", 6, 0, 2, 4, 3, 9, 2, false),
    )

    /**
     * Canned events for the live match.
     */
    val liveTimeline: List<MatchEvent> = listOf(
        MatchEvent(minute = 12, type = MatchEventType.GOAL, home = true, player = "Олег Ветров"),
        MatchEvent(minute = 27, type = MatchEventType.YELLOW_CARD, home = false, player = "Соперник"),
        MatchEvent(minute = 40, type = MatchEventType.GOAL, home = false, player = "Нападающий «Уфы»"),
        MatchEvent(minute = 55, type = MatchEventType.GOAL, home = true, player = "Павел Громов"),
        MatchEvent(minute = 63, type = MatchEventType.YELLOW_CARD, home = true, player = "Роман Лесков"),
        MatchEvent(minute = 78, type = MatchEventType.GOAL, home = true, player = "Олег Ветров", detail = "с пенальти"),
        MatchEvent(minute = 88, type = MatchEventType.RED_CARD, home = false, player = "Соперник"),
    )
}
