package ru.prilalix.shared.ui.squad

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.model.PlayerPosition
import ru.prilalix.shared.domain.model.StaffMember
import ru.prilalix.shared.domain.model.displayName
import ru.prilalix.shared.domain.model.groupTitle
import ru.prilalix.shared.presentation.squad.SquadUiState
import ru.prilalix.shared.presentation.squad.SquadViewModel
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
import ru.prilalix.shared.ui.util.collectAsStateWithPlatformLifecycle

/**
 * Tab titles in display order. The position of each title is the value kept in SquadScreen's tab
 * state, and the when block there maps 0 to the roster, 1 to stats, 2 to the coaching StaffList
 * and any other index to the administration StaffList, so reordering this list changes which
 * content a title opens.
 */
private val TABS = listOf("Состав", "Статистика", "Штаб", "Администрация")

/**
 * Scrolls the list back to its first item only when a refresh ends, that is when isRefreshing goes
 * from true to false. Example: a false to true change stores true without scrolling, and the next
 * true to false change scrolls to item 0 and stores false.
 */
@Composable
private fun ScrollToTopOnRefreshEnd(isRefreshing: Boolean, listState: LazyListState) {
    // Starts at false, so a list that enters composition while not refreshing, or already
    // mid-refresh, does not scroll on that first run; the flag is plain remember and is lost when
    // the caller leaves composition.
    val wasRefreshing = remember { mutableStateOf(false) }
    LaunchedEffect(isRefreshing) {
        if (wasRefreshing.value && !isRefreshing) listState.animateScrollToItem(0)
        wasRefreshing.value = isRefreshing
    }
}

/**
 * Collects the view model state, keeps the open player and the sub-tab in saveable state, and
 * shows either PlayerDetailScreen or the header, the carousel and the current tab's content.
 * resetSignal is compared with the last value seen, and each new value runs the retap actions.
 * Back presses are routed through the same section navigation rules.
 */
@Composable
fun SquadScreen(
    resetSignal: Int = 0,
    viewModel: SquadViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsStateWithPlatformLifecycle()
    // Null means the list is shown; a non-null id switches SectionTransition to the player detail.
    // It is saveable, so an open detail survives recreation.
    var selectedPlayerId by rememberSaveable { mutableStateOf<String?>(null) }
    // Kept as the MutableState object as well as the delegated var, because
    // SquadScreenLoadStatsEffect is handed the state holder itself rather than the current index.
    val tabState = rememberSaveable { mutableStateOf(0) }
    var tab by tabState
    // Saved so that a restored screen, whose resetSignal equals the stored value, does not replay
    // a retap; starting it at the incoming value makes the first composition a no-op.
    var lastResetSignal by rememberSaveable { mutableStateOf(resetSignal) }
    // Hoisted here rather than created in SquadTab so that the retap SCROLL_TO_TOP action can
    // reach the roster list; the stats and staff tabs create their own list states.
    val squadListState = rememberLazyListState()

    // Relaunches on each change of resetSignal.
    LaunchedEffect(resetSignal) {
        if (resetSignal == lastResetSignal) return@LaunchedEffect
        lastResetSignal = resetSignal
        // The resolver gets whether a detail is open and the current tab, and the returned actions
        // run in list order.
        resolveActiveTabRetap(selectedPlayerId != null, tab).forEach { action ->
            when (action) {
                SectionNavigationAction.CLOSE_DETAIL -> selectedPlayerId = null
                SectionNavigationAction.SELECT_ROOT_SUBTAB -> tab = 0
                // animateScrollToItem suspends, so any later action in the list waits until the
                // scroll finishes. This always scrolls the roster list state, whichever tab is
                // showing.
                SectionNavigationAction.SCROLL_TO_TOP -> squadListState.animateScrollToItem(0)
                SectionNavigationAction.DEFER_TO_SYSTEM -> Unit
            }
        }
    }

    // Back is intercepted when the section rules would act here (close the detail or return to tab
    // 0) or when shouldBlockRootNavHostBack asks for it; otherwise the system handles back.
    val shouldBlockBack = resolveSectionBack(selectedPlayerId != null, tab) != SectionNavigationAction.DEFER_TO_SYSTEM ||
        shouldBlockRootNavHostBack()
    PlatformBackHandler(shouldBlockBack) {
        // Resolved again at press time, so it uses the selection and tab current at that moment
        // rather than those of the last composition.
        when (resolveSectionBack(selectedPlayerId != null, tab)) {
            SectionNavigationAction.CLOSE_DETAIL -> selectedPlayerId = null
            SectionNavigationAction.SELECT_ROOT_SUBTAB -> tab = 0
            SectionNavigationAction.DEFER_TO_SYSTEM,
            SectionNavigationAction.SCROLL_TO_TOP,
            -> Unit
        }
    }

    // The lambda receives the id that SectionTransition is rendering, and the content uses that
    // value rather than the outer selectedPlayerId.
    SectionTransition(selectedPlayerId) { currentPlayerId ->
        if (currentPlayerId != null) {
            // Closing the detail clears only the selection, so the list returns on the same tab it
            // was opened from.
            PlayerDetailScreen(currentPlayerId, { selectedPlayerId = null })
        } else {
            Column(Modifier.fillMaxSize()) {
                ClubScreenHeader("Команда") {
                    TeamSectionCarousel(selectedIndex = tab, onSelect = { tab = it })
                }
                // Restarts whenever tab changes. Because it sits inside the list branch, it leaves
                // composition while a player is open and launches again when the list comes back.
                LaunchedEffect(tab, block = SquadScreenLoadStatsEffect(viewModel, tabState))
                when (tab) {
                    // The roster and stats tabs both open the same player detail through
                    // selectedPlayerId.
                    0 -> SquadTab(state, squadListState, SquadScreenRefreshRoster(viewModel), SquadScreenRetryRoster(viewModel)) { id -> selectedPlayerId = id }
                    1 -> SquadStatsTab(state, SquadScreenRefreshStats(viewModel), SquadScreenRetryStats(viewModel)) { id -> selectedPlayerId = id }
                    // The coaching list shows avatars (showAvatar true), while the administration
                    // list below passes false.
                    2 -> StaffList(state.coaching, state.isCoachingLoading, state.coachingError, state.isCoachingStale, state.isRefreshingCoaching, SquadScreenRefreshCoaching(viewModel), "Штаб пока недоступен", "Не удалось загрузить штаб", true, SquadScreenRetryCoaching(viewModel))
                    else -> StaffList(state.administration, state.isAdministrationLoading, state.administrationError, state.isAdministrationStale, state.isRefreshingAdministration, SquadScreenRefreshAdministration(viewModel), "Администрация пока недоступна", "Не удалось загрузить администрацию", false, SquadScreenRetryAdministration(viewModel))
                }
            }
        }
    }
}

@Composable
private fun TeamSectionCarousel(
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The entry at selectedIndex is highlighted with the secondary colors; every other entry
        // uses the surface background.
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

/**
 * Checks run in order. While isLoading is true a full-screen spinner is shown even if players are
 * cached. An error replaces the list only when there are no players. Otherwise cached players are
 * listed, with a banner when they are stale.
 */
@Composable
private fun SquadTab(state: SquadUiState, listState: LazyListState, onRefresh: () -> Unit, onRetry: () -> Unit, onPlayerClick: (String) -> Unit) {
    // Called before the early returns, so the refresh tracker stays in composition through the
    // spinner and error states and still sees the refresh end.
    ScrollToTopOnRefreshEnd(state.isRefreshingRoster, listState)
    if (state.isLoading) return Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    if (state.squadError && state.players.isEmpty()) return ClubStateMessage("Не удалось загрузить команду", subtitle = "Проверь интернет или попробуй обновить страницу.", actionText = "Обновить", onAction = onRetry)
    // groupBy keeps the order of state.players within each position.
    val byPosition = state.players.groupBy { it.position }
    PullToRefreshBox(state.isRefreshingRoster, onRefresh, Modifier.fillMaxSize()) {
        LazyColumn(state = listState, contentPadding = PaddingValues(vertical = 8.dp)) {
            if (state.isSquadStale) item(key = "stale-warning") {
                CachedDataBanner("Показываем сохранённые данные", Modifier.padding(horizontal = 16.dp, vertical = 4.dp), onAction = onRetry)
            }
            // Groups follow the declaration order of PlayerPosition, not the order of first
            // appearance, and a position with no players gets no header.
            PlayerPosition.entries.forEach { position ->
                val list = byPosition[position].orEmpty()
                if (list.isNotEmpty()) {
                    item(key = "header-$position") { Text(position.groupTitle(), Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.titleSmall) }
                    // Item keys come from player ids, so ids must be unique across the whole list,
                    // because LazyColumn rejects duplicate keys.
                    items(list.size, SquadTabItemKey({ (it as Player).id }, list)::invoke, SquadTabItemContentType(SquadTabItemDefaultContentType, list)) { index -> SquadTabItemContent(list, onPlayerClick)(this, index) }
                }
            }
        }
    }
}

@Composable
private fun SquadStatsTab(state: SquadUiState, onRefresh: () -> Unit, onRetry: () -> Unit, onPlayerClick: (String) -> Unit) {
    val listState = rememberLazyListState()
    ScrollToTopOnRefreshEnd(state.isRefreshingStats, listState)
    // Players without any stats are dropped before every check below, so they never reach the
    // leader cards.
    val players = state.playersWithStats.filter { it.stats.isNotEmpty() }
    // The spinner appears only when nothing can be shown. If filtered players already exist, they
    // stay visible while new stats load.
    if (state.isStatsLoading && players.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // With no players, statsError picks the retry variant; without an error only the plain title
    // is shown, with no subtitle and no action.
    if (players.isEmpty()) return ClubStateMessage(
        title = if (state.statsError) "Не удалось загрузить статистику" else "Статистика пока недоступна",
        subtitle = if (state.statsError) "Проверь интернет или попробуй позже." else null,
        actionText = if (state.statsError) "Обновить" else null,
        onAction = if (state.statsError) onRetry else null,
    )
    // Needles and exclusions are matched as substrings of the lowercased label, so they must be
    // lowercase. Both "желт" and "жёлт" are listed because lowercase does not fold ё into е.
    // Example for goals: a label containing "гол" and "пропущ" is rejected, while one containing
    // only "голы" matches. Titles also serve as item keys and must stay unique.
    val metrics = listOf(
        StatMetric("Матчи", listOf("матч", "игр")),
        StatMetric("Минуты", listOf("минут")),
        StatMetric("Голы", listOf("голы", "гол"), exclude = listOf("пропущ", "отбит", "сейв")),
        StatMetric("Передачи", listOf("передач", "ассист")),
        StatMetric("Жёлтые", listOf("желт", "жёлт")),
        StatMetric("Красные", listOf("красн")),
    )
    PullToRefreshBox(state.isRefreshingStats, onRefresh, Modifier.fillMaxSize()) {
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
        ) {
            if (state.isStatsStale) item(key = "stale-warning") {
                CachedDataBanner("Показываем сохранённые данные", Modifier.padding(bottom = 8.dp), onAction = onRetry)
            }
            item(content = ComposableSingletonsSquadScreen.seasonLeadersTitle)
            // One item per metric, keyed by its title. Each item receives the filtered players
            // list and the click callback.
            items(metrics.size, SquadStatsTabItemKey({ (it as StatMetric).title }, metrics)::invoke, SquadStatsTabItemContentType(SquadStatsTabItemDefaultContentType, metrics)) { index ->
                SquadStatsTabItemContent(metrics, players, onPlayerClick)(this, index)
            }
        }
    }
}

// First stat whose label contains any needle and none of the excluded words.
internal fun Player.statValue(metric: StatMetric): Int {
    // The first stat in list order that matches wins, so a later matching label for the same
    // metric is ignored. Because matching is by substring, a short needle such as "гол" also
    // matches longer words that contain it.
    val stat = stats.firstOrNull { stat ->
        val label = stat.label.lowercase()
        metric.needles.any { needle -> label.contains(needle) } &&
            metric.exclude.none { banned -> label.contains(banned) }
    }
    // A player with no matching stat scores 0, which keeps him off the leaders card.
    return stat?.value ?: 0
}

/**
 * Ranks come only from list order (place = index + 1), so the caller must pass leaders already
 * sorted and trimmed; an empty list shows just the metric title.
 */
@Composable
internal fun StatLeadersCard(metric: String, leaders: List<Pair<Player, Int>>, onPlayerClick: (String) -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(metric, color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            leaders.forEachIndexed { index, leader ->
                val (player, value) = leader
                StatLeaderRow(index + 1, player, value) { onPlayerClick(leader.first.id) }
            }
        }
    }
}

@Composable
private fun StatLeaderRow(place: Int, player: Player, value: Int, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = place.toString(),
            modifier = Modifier.width(20.dp),
            color = MaterialTheme.colorScheme.secondary,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
        )
        // When there is no photo, the shirt number is shown instead.
        Avatar(player.photoUrl, player.number.toString())
        Column(Modifier.weight(1f)) {
            Text(player.name, color = MaterialTheme.colorScheme.onSurface, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
            // positionName is used unless it is blank, in which case the position's displayName()
            // is shown.
            Text("№${player.number} · ${player.positionName.ifBlank { player.position.displayName() }}", color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, style = MaterialTheme.typography.labelSmall)
        }
        Text(value.toString(), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    }
}

/**
 * Shared by both staff tabs. Unlike the stats tab, loading always shows the spinner even with a
 * cached list. An error replaces the content only when the list is empty, and an empty list
 * without an error shows emptyTitle with no retry action.
 */
@Composable private fun StaffList(list: List<StaffMember>, isLoading: Boolean, hasError: Boolean, isStale: Boolean, isRefreshing: Boolean, onRefresh: () -> Unit, emptyTitle: String, errorTitle: String, showAvatar: Boolean, onRetry: () -> Unit) {
    val listState = rememberLazyListState()
    ScrollToTopOnRefreshEnd(isRefreshing, listState)
    if (isLoading) return Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    if (hasError && list.isEmpty()) return ClubStateMessage(errorTitle, subtitle = "Проверь интернет или попробуй обновить страницу.", actionText = "Обновить", onAction = onRetry)
    if (list.isEmpty()) return ClubStateMessage(emptyTitle)
    PullToRefreshBox(isRefreshing, onRefresh, Modifier.fillMaxSize()) { LazyColumn(state = listState, contentPadding = PaddingValues(vertical = 8.dp)) {
        if (isStale) item(key = "stale-warning") { CachedDataBanner("Показываем сохранённые данные", Modifier.padding(horizontal = 16.dp, vertical = 4.dp), onAction = onRetry) }
        // Keys are name and post joined with no separator, so that joined string must be unique
        // within the list.
        items(list.size, StaffListItemKey({ (it as StaffMember).name + it.post }, list)::invoke, StaffListItemContentType(StaffListItemDefaultContentType, list)) { index -> StaffListItemContent(list, showAvatar)(this, index) }
    } }
}

/**
 * The whole row is clickable, and padding follows clickable so the touch area includes it.
 */
@Composable
internal fun PlayerRow(player: Player, onClick: () -> Unit) = Row(
    Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
    horizontalArrangement = Arrangement.spacedBy(16.dp),
    verticalAlignment = Alignment.CenterVertically,
) { Avatar(player.photoUrl, player.number.toString()); Column(Modifier.weight(1f)) { Text(player.name, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyLarge); Text("№${player.number} · ${player.positionName.ifBlank { player.position.displayName() }}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall) } }

@Composable
internal fun StaffRow(member: StaffMember, showAvatar: Boolean) = Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
    // The if covers only Avatar; the name and post column is always shown. The avatar fallback is
    // the first character of the name, which is empty for an empty name.
    if (showAvatar) Avatar(member.photoUrl, member.name.take(1)); Column(Modifier.weight(1f)) { Text(member.name, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyLarge); Text(member.post, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall) }
}

@Composable
private fun Avatar(photoUrl: String?, fallback: String) = Box(Modifier.size(48.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer), contentAlignment = Alignment.Center) {
    // Only a null photoUrl switches to the fallback text; any non-null string, including an empty
    // one, goes to ClubAsyncImage, cropped to the 48 dp circle.
    if (photoUrl != null) ClubAsyncImage(photoUrl, null, Modifier.size(48.dp), ContentScale.Crop)
    else Text(fallback, color = MaterialTheme.colorScheme.onPrimaryContainer, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
}
