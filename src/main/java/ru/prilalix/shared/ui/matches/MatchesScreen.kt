package ru.prilalix.shared.ui.matches

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.viewmodel.koinViewModel
import ru.prilalix.shared.domain.model.Club
import ru.prilalix.shared.domain.model.LeaguePlayerStatCategory
import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.model.MatchStatus
import ru.prilalix.shared.domain.model.Standing
import ru.prilalix.shared.domain.model.awayName
import ru.prilalix.shared.domain.model.hasScore
import ru.prilalix.shared.domain.model.homeName
import ru.prilalix.shared.presentation.matches.MatchesUiState
import ru.prilalix.shared.presentation.matches.MatchesViewModel
import ru.prilalix.shared.ui.components.CachedDataBanner
import ru.prilalix.shared.ui.components.ClubAsyncImage
import ru.prilalix.shared.ui.components.ClubScreenHeader
import ru.prilalix.shared.ui.components.ClubStateMessage
import ru.prilalix.shared.ui.navigation.SectionNavigationAction
import ru.prilalix.shared.ui.navigation.SectionTransition
import ru.prilalix.shared.ui.navigation.resolveActiveTabRetap
import ru.prilalix.shared.ui.navigation.resolveSectionBack
import ru.prilalix.shared.ui.platform.PlatformBackHandler
import ru.prilalix.shared.ui.platform.shouldBlockRootNavHostBack
import ru.prilalix.shared.ui.util.CalendarDaySelection
import ru.prilalix.shared.ui.util.CalendarMonth
import ru.prilalix.shared.ui.util.buildCalendarDays
import ru.prilalix.shared.ui.util.collectAsStateWithPlatformLifecycle
import ru.prilalix.shared.ui.util.defaultCalendarMonth
import ru.prilalix.shared.ui.util.formatStatValue
import ru.prilalix.shared.ui.util.isDateInMonth
import ru.prilalix.shared.ui.util.moscowLocalDate
import ru.prilalix.shared.ui.util.resolveCalendarDaySelection

/**
 * Index order must match the `when (tab)` branches in MatchesScreen: 0 calendar, 1 results,
 * 2 standings, any other value league player stats.
 */
private val TABS = listOf("Календарь", "Результаты", "Таблица", "Статистика")

private val WEEKDAYS = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")

/** Kickoff times are shown in the same zone the calendar uses for its days. */
private val MOSCOW = TimeZone.of("Europe/Moscow")

@Composable
fun MatchesScreen(
    resetSignal: Int = 0,
    viewModel: MatchesViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsStateWithPlatformLifecycle()
    var selectedMatchId by rememberSaveable { mutableStateOf<String?>(null) }
    var tab by rememberSaveable { mutableStateOf(0) }
    // Null until the user changes the month, so the calendar follows the loaded matches until then.
    var calendarMonthKey by rememberSaveable { mutableStateOf<String?>(null) }
    // Seeded with the incoming value so the effect below treats the first composition, and a
    // restored one, as "no retap". Only a later change of resetSignal triggers the actions.
    var lastResetSignal by rememberSaveable { mutableStateOf(resetSignal) }
    // Both lists that open a match are hoisted, so closing the match returns to the same place.
    val calendarListState = rememberLazyListState()
    val resultsListState = rememberLazyListState()

    LaunchedEffect(resetSignal) {
        if (resetSignal == lastResetSignal) return@LaunchedEffect
        lastResetSignal = resetSignal
        resolveActiveTabRetap(selectedMatchId != null, tab).forEach { action ->
            when (action) {
                SectionNavigationAction.CLOSE_DETAIL -> selectedMatchId = null
                SectionNavigationAction.SELECT_ROOT_SUBTAB -> tab = 0
                SectionNavigationAction.SCROLL_TO_TOP -> calendarListState.animateScrollToItem(0)
                SectionNavigationAction.DEFER_TO_SYSTEM -> Unit
            }
        }
    }

    // Same Back rules as the squad section: close the match, then return to the calendar, then
    // leave it to the root host.
    val shouldBlockBack = resolveSectionBack(selectedMatchId != null, tab) != SectionNavigationAction.DEFER_TO_SYSTEM ||
        shouldBlockRootNavHostBack()
    PlatformBackHandler(shouldBlockBack) {
        when (resolveSectionBack(selectedMatchId != null, tab)) {
            SectionNavigationAction.CLOSE_DETAIL -> selectedMatchId = null
            SectionNavigationAction.SELECT_ROOT_SUBTAB -> tab = 0
            SectionNavigationAction.DEFER_TO_SYSTEM,
            SectionNavigationAction.SCROLL_TO_TOP,
            -> Unit
        }
    }

    SectionTransition(selectedMatchId) { currentMatchId ->
        if (currentMatchId != null) {
            MatchDetailScreen(currentMatchId, { selectedMatchId = null })
        } else {
            Column(Modifier.fillMaxSize()) {
                ClubScreenHeader("Матчи") {
                    MatchesSectionCarousel(selectedIndex = tab, onSelect = { tab = it })
                }
                val onMatchClick: (String) -> Unit = { id -> selectedMatchId = id }
                when (tab) {
                    0 -> CalendarTab(
                        state = state,
                        listState = calendarListState,
                        monthKey = calendarMonthKey,
                        onMonthChange = { calendarMonthKey = it.toStorageKey() },
                        // The calendar shows fixtures and results together, so it refreshes both.
                        onRefresh = {
                            viewModel.onRefreshFixtures()
                            viewModel.onRefreshResults()
                        },
                        onRetry = MatchesScreenRetryMatches(viewModel),
                        onMatchClick = onMatchClick,
                    )
                    1 -> MatchList(
                        matches = state.results,
                        state = state,
                        listState = resultsListState,
                        isRefreshing = state.isRefreshingResults,
                        onRefresh = MatchesScreenRefreshResults(viewModel),
                        onRetry = MatchesScreenRetryMatches(viewModel),
                        onMatchClick = onMatchClick,
                    )
                    2 -> StandingsTable(state, MatchesScreenRefreshStandings(viewModel), MatchesScreenRetryStandings(viewModel))
                    else -> LeaguePlayerStatsTab(state, MatchesScreenRefreshPlayerStats(viewModel), MatchesScreenRetryPlayerStats(viewModel))
                }
            }
        }
    }
}

@Composable
private fun MatchesSectionCarousel(
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(TABS.size) { index ->
            val selected = index == selectedIndex
            Text(
                text = TABS[index],
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (selected) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.surface)
                    .clickable { onSelect(index) }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                color = if (selected) MaterialTheme.colorScheme.onSecondary else MaterialTheme.colorScheme.secondary,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

@Composable
private fun Loading() = Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }

@Composable
private fun MatchesError(onRetry: () -> Unit) =
    ClubStateMessage("Не удалось загрузить матчи", subtitle = "Проверь интернет или попробуй обновить страницу.", actionText = "Обновить", onAction = onRetry)

@Composable
private fun CalendarTab(
    state: MatchesUiState,
    listState: LazyListState,
    monthKey: String?,
    onMonthChange: (CalendarMonth) -> Unit,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    onMatchClick: (String) -> Unit,
) {
    if (state.isLoading) return Loading()
    if (state.matchesError) return MatchesError(onRetry)
    val all = state.fixtures + state.results
    val month = monthKey?.let { CalendarMonth.parse(it) } ?: defaultCalendarMonth(all)
    val byDate = all.groupBy { it.moscowLocalDate() }
    val monthMatches = all.filter { isDateInMonth(month, it.moscowLocalDate()) }.sortedBy { it.kickoff }
    // The ids of a day with several matches; null while no choice is open.
    var choice by remember { mutableStateOf<List<String>?>(null) }
    PullToRefreshBox(state.isRefreshingFixtures || state.isRefreshingResults, onRefresh, Modifier.fillMaxSize()) {
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (state.isMatchesStale) item(key = "stale-warning") {
                CachedDataBanner("Показываем сохранённые данные", onAction = onRetry)
            }
            item(key = "calendar") {
                MatchCalendar(
                    month = month,
                    byDate = byDate,
                    onPrevious = { onMonthChange(month.previousMonth()) },
                    onNext = { onMonthChange(month.nextMonth()) },
                    onDayClick = { ids ->
                        when (val selection = resolveCalendarDaySelection(ids)) {
                            CalendarDaySelection.None -> Unit
                            is CalendarDaySelection.OpenMatch -> onMatchClick(selection.matchId)
                            is CalendarDaySelection.ChooseMatch -> choice = selection.matchIds
                        }
                    },
                )
            }
            item(key = "month-title", content = ComposableSingletonsMatchesScreen.monthMatchesTitle)
            items(
                monthMatches.size,
                key = MatchCalendarKey({ it.id }, monthMatches),
                contentType = MatchCalendarContentType(MatchCalendarDefaultContentType, monthMatches),
            ) { index -> MatchCalendarItem(monthMatches, onMatchClick)(this, index) }
        }
    }
    choice?.let { ids ->
        val options = ids.mapNotNull { id -> all.firstOrNull { it.id == id } }
        AlertDialog(
            onDismissRequest = { choice = null },
            title = { Text("Выберите матч") },
            text = {
                Column {
                    options.forEach { match ->
                        TextButton(onClick = {
                            choice = null
                            onMatchClick(match.id)
                        }) {
                            Text("${match.homeName} — ${match.awayName}, ${formatKickoffTime(match)}")
                        }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { choice = null }) { Text("Отмена") } },
        )
    }
}

/**
 * Month header with chevrons and the six-week grid. A horizontal swipe over it changes the month
 * too. Days with matches are marked and open them through [onDayClick].
 */
@Composable
private fun MatchCalendar(
    month: CalendarMonth,
    byDate: Map<LocalDate, List<Match>>,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onDayClick: (List<String>) -> Unit,
) {
    val currentOnPrevious = rememberUpdatedState(onPrevious)
    val currentOnNext = rememberUpdatedState(onNext)
    val swipeHandler = remember { CalendarMonthSwipeHandler(currentOnPrevious, currentOnNext) }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .pointerInput(Unit, swipeHandler),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.padding(10.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(
                    onClick = onPrevious,
                    modifier = Modifier.semantics { contentDescription = "Предыдущий месяц" },
                    content = ComposableSingletonsMatchesScreen.previousMonthIcon,
                )
                Text(
                    month.displayTitle(),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                IconButton(
                    onClick = onNext,
                    modifier = Modifier.semantics { contentDescription = "Следующий месяц" },
                    content = ComposableSingletonsMatchesScreen.nextMonthIcon,
                )
            }
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                WEEKDAYS.forEach { day ->
                    Text(
                        day,
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            buildCalendarDays(month).chunked(7).forEach { week ->
                Row(Modifier.fillMaxWidth()) {
                    week.forEach { date ->
                        CalendarDay(date, isDateInMonth(month, date), byDate[date].orEmpty(), onDayClick, Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
private fun CalendarDay(date: LocalDate, inMonth: Boolean, matches: List<Match>, onDayClick: (List<String>) -> Unit, modifier: Modifier) {
    val hasMatches = matches.isNotEmpty()
    val live = matches.any { it.status == MatchStatus.LIVE }
    Box(modifier.aspectRatio(1f).padding(2.dp), contentAlignment = Alignment.Center) {
        Box(
            Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(
                    when {
                        live -> MaterialTheme.colorScheme.error
                        hasMatches -> MaterialTheme.colorScheme.secondary
                        else -> MaterialTheme.colorScheme.surface
                    },
                )
                // Only days with matches react; the selection logic still decides between opening
                // one match and offering a choice.
                .then(if (hasMatches) Modifier.clickable { onDayClick(matches.map { it.id }) } else Modifier),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                date.day.toString(),
                color = when {
                    hasMatches -> MaterialTheme.colorScheme.onSecondary
                    inMonth -> MaterialTheme.colorScheme.onSurface
                    else -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                },
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (hasMatches) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

@Composable
private fun MatchList(
    matches: List<Match>,
    state: MatchesUiState,
    listState: LazyListState,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    onMatchClick: (String) -> Unit,
) {
    if (state.isLoading) return Loading()
    if (state.matchesError) return MatchesError(onRetry)
    PullToRefreshBox(isRefreshing, onRefresh, Modifier.fillMaxSize()) {
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (state.isMatchesStale) item(key = "stale-warning") {
                CachedDataBanner("Показываем сохранённые данные", onAction = onRetry)
            }
            items(
                matches.size,
                key = MatchListKey({ it.id }, matches),
                contentType = MatchListContentType(MatchListDefaultContentType, matches),
            ) { index -> MatchListItem(matches, onMatchClick)(this, index) }
        }
    }
}

@Composable
private fun StandingsTable(state: MatchesUiState, onRefresh: () -> Unit, onRetry: () -> Unit) {
    val standings = state.standings
    if (state.standingsError) return ClubStateMessage("Не удалось загрузить таблицу", subtitle = "Проверь интернет или попробуй обновить страницу.", actionText = "Обновить", onAction = onRetry)
    if (standings.isEmpty() && state.isRefreshingStandings) return Loading()
    // The table is laid out in two runs: down to the club's own row, then the rest of the league.
    val ownRows = standings.indexOfFirst { it.isOurTeam } + 1
    val upper = standings.take(ownRows)
    val lower = standings.drop(ownRows)
    PullToRefreshBox(state.isRefreshingStandings, onRefresh, Modifier.fillMaxSize()) {
        LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp)) {
            if (state.isStandingsStale) item(key = "stale-warning") {
                CachedDataBanner("Показываем сохранённые данные", Modifier.padding(bottom = 8.dp), onAction = onRetry)
            }
            item(key = "standings-header", content = ComposableSingletonsMatchesScreen.standingsHeader)
            items(
                upper.size,
                key = StandingsTableKey({ it.teamName }, upper),
                contentType = StandingsTableContentType(StandingsTableDefaultContentType, upper),
            ) { index -> StandingsTableItem(upper)(this, index) }
            items(
                lower.size,
                key = StandingsTableLowerKey({ it.teamName }, lower),
                contentType = StandingsTableLowerContentType(StandingsTableLowerDefaultContentType, lower),
            ) { index -> StandingsTableItem(lower)(this, index) }
        }
    }
}

@Composable
private fun LeaguePlayerStatsTab(state: MatchesUiState, onRefresh: () -> Unit, onRetry: () -> Unit) {
    val stats = state.leaguePlayerStats
    if (state.playerStatsError) return ClubStateMessage("Не удалось загрузить статистику", subtitle = "Проверь интернет или попробуй обновить страницу.", actionText = "Обновить", onAction = onRetry)
    if (stats.isEmpty() && state.isRefreshingPlayerStats) return Loading()
    PullToRefreshBox(state.isRefreshingPlayerStats, onRefresh, Modifier.fillMaxSize()) {
        LazyColumn(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (state.isPlayerStatsStale) item(key = "stale-warning") {
                CachedDataBanner("Показываем сохранённые данные", onAction = onRetry)
            }
            if (stats.isEmpty()) item(key = "empty", content = ComposableSingletonsMatchesScreen.emptyPlayerStatsMessage)
            // Category titles are the keys, so they must be unique within the list.
            val statsKey = ItemKey({ (it as LeaguePlayerStatCategory).title }, stats)
            items(
                stats.size,
                key = { index -> statsKey(index)!! },
                contentType = ItemContentType(DefaultItemContentType, stats),
            ) { index -> LeaguePlayerStatsItem(stats)(this, index) }
        }
    }
}

/** `DD.MM.YYYY · HH:MM` in Moscow time. */
internal fun formatKickoff(match: Match): String {
    val dt = match.kickoff.toLocalDateTime(MOSCOW)
    return "${dt.day.pad()}.${dt.month.number.pad()}.${dt.year} · ${dt.hour.pad()}:${dt.minute.pad()}"
}

private fun formatKickoffTime(match: Match): String {
    val dt = match.kickoff.toLocalDateTime(MOSCOW)
    return "${dt.hour.pad()}:${dt.minute.pad()}"
}

private fun Int.pad(): String = toString().padStart(2, '0')

/** Score `2 : 1` when both are set, `—` otherwise. */
internal fun scoreText(match: Match): String =
    if (match.hasScore) "${match.homeScore} : ${match.awayScore}" else "—"

/** Crest of the home or away side: the club's own logo for our side, the opponent's otherwise. */
internal fun crestUrl(match: Match, home: Boolean): String? =
    if (match.isHome == home) Club.LOGO_URL else match.opponent.logoUrl

@Composable
internal fun TeamCrest(url: String?, size: Int) {
    Box(Modifier.size(size.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
        if (url != null) ClubAsyncImage(url, null, Modifier.size(size.dp), ContentScale.Fit)
    }
}

@Composable
internal fun MatchCard(match: Match, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    listOf(match.competition.shortName, match.round).filter { it.isNotBlank() }.joinToString(" · "),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.secondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(formatKickoff(match), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TeamCrest(crestUrl(match, home = true), 28)
                Text(match.homeName, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, maxLines = 2, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        if (match.hasScore) scoreText(match) else formatKickoffTime(match),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    if (match.status == MatchStatus.LIVE) {
                        Text(liveLabel(match), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                    }
                }
                Text(match.awayName, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, maxLines = 2, textAlign = TextAlign.End, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                TeamCrest(crestUrl(match, home = false), 28)
            }
            if (match.venue.isNotBlank()) {
                Text(match.venue, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/** `LIVE 57'` while the minute is known, `LIVE` otherwise. */
internal fun liveLabel(match: Match): String = match.minute?.let { "LIVE $it'" } ?: "LIVE"

// Column widths shared by the standings header and its rows.
private val PositionWidth = 24.dp
private val NumberWidth = 26.dp
private val GoalsWidth = 44.dp
private val PointsWidth = 30.dp

@Composable
private fun RowScope.StandingsCells(values: List<String>, color: Color, bold: Boolean) {
    val weight = if (bold) FontWeight.Bold else FontWeight.Normal
    val style = MaterialTheme.typography.bodySmall
    // position, team, played, won, drawn, lost, goals, points
    Text(values[0], Modifier.width(PositionWidth), color = color, style = style, fontWeight = weight)
    Text(values[1], Modifier.weight(1f), color = color, maxLines = 1, overflow = TextOverflow.Ellipsis, style = style, fontWeight = weight)
    values.subList(2, 6).forEach { value ->
        Text(value, Modifier.width(NumberWidth), color = color, textAlign = TextAlign.Center, style = style, fontWeight = weight)
    }
    Text(values[6], Modifier.width(GoalsWidth), color = color, textAlign = TextAlign.Center, style = style, fontWeight = weight)
    Text(values[7], Modifier.width(PointsWidth), color = color, textAlign = TextAlign.End, style = style, fontWeight = FontWeight.Bold)
}

@Composable
internal fun StandingsHeader() {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        StandingsCells(listOf("#", "Команда", "И", "В", "Н", "П", "М", "О"), MaterialTheme.colorScheme.onSurfaceVariant, bold = false)
    }
}

/** One table row; the club's own row is highlighted. */
@Composable
internal fun StandingsRow(standing: Standing) {
    val own = standing.isOurTeam
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(if (own) MaterialTheme.colorScheme.secondary else Color.Transparent)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        with(standing) {
            StandingsCells(
                listOf(position.toString(), teamName, played.toString(), won.toString(), drawn.toString(), lost.toString(), "$goalsFor–$goalsAgainst", points.toString()),
                if (own) MaterialTheme.colorScheme.onSecondary else MaterialTheme.colorScheme.onBackground,
                bold = own,
            )
        }
    }
}

/** League leaders of one category, values through [formatStatValue] with their suffix. */
@Composable
internal fun LeaguePlayerStatsCard(category: LeaguePlayerStatCategory) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(category.title, Modifier.weight(1f), color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                Text(category.valueLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            category.players.forEachIndexed { index, player ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text((index + 1).toString(), Modifier.width(20.dp), color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                    TeamCrest(player.teamLogoUrl, 28)
                    Column(Modifier.weight(1f)) {
                        Text(player.playerName, color = MaterialTheme.colorScheme.onSurface, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
                        Text(player.teamName, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, style = MaterialTheme.typography.labelSmall)
                    }
                    Text(formatStatValue(player.value) + player.valueSuffix, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
