/*
 * Renders the news tab: a paged, pull-to-refresh feed, the detail of a selected item drawn in its
 * place, and an exit-confirmation dialog. NewsFeedScreen collects feed state, the selected id and
 * a push deep-link id, and routes lifecycle, push, scroll, tab-retap and back events to
 * NewsFeedViewModel. NewsFeed turns NewsFeedUiState into a spinner, an error message or a
 * LazyColumn that asks for the next page near its end, and NewsCard draws one row. NewsDetail
 * loads one item by id through its own view model, and NewsDetailContent draws the image, an
 * optional video and a markdown or plain body, opening media in a shared viewer. All dates pass
 * through formatNewsDate.
 */
package ru.prilalix.shared.ui.news

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleStartEffect
import kotlin.time.Instant
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.viewmodel.koinViewModel
import ru.prilalix.shared.domain.model.NewsItem
import ru.prilalix.shared.domain.model.displayName
import ru.prilalix.shared.presentation.news.NewsDetailUiState
import ru.prilalix.shared.presentation.news.NewsDetailViewModel
import ru.prilalix.shared.presentation.news.NewsFeedUiState
import ru.prilalix.shared.presentation.news.NewsFeedViewModel
import ru.prilalix.shared.push.PushDeepLinkHandler
import ru.prilalix.shared.ui.components.CachedDataBanner
import ru.prilalix.shared.ui.components.ClubAsyncImage
import ru.prilalix.shared.ui.components.ClubDetailTopBar
import ru.prilalix.shared.ui.components.ClubScreenHeader
import ru.prilalix.shared.ui.components.ClubStateMessage
import ru.prilalix.shared.ui.components.NewsVideoPlayer
import ru.prilalix.shared.ui.components.isPlayableVideoUrl
import ru.prilalix.shared.ui.navigation.SectionNavigationAction
import ru.prilalix.shared.ui.navigation.SectionTransition
import ru.prilalix.shared.ui.navigation.resolveActiveTabRetap
import ru.prilalix.shared.ui.navigation.resolveSectionBack
import ru.prilalix.shared.ui.navigation.shouldOfferAppExit
import ru.prilalix.shared.ui.platform.PlatformBackHandler
import ru.prilalix.shared.ui.platform.exitApp
import ru.prilalix.shared.ui.platform.isAppExitConfirmationSupported
import ru.prilalix.shared.ui.util.collectAsStateWithPlatformLifecycle

/**
 * One fixed zone for every date shown, so all users see the same wall-clock time whatever zone
 * their device uses.
 */
private val MOSCOW = TimeZone.of("Europe/Moscow")

/** Items left below the last visible one when the next page is requested. */
private const val LoadMoreThreshold = 3

/**
 * Вкладка новостей: лента, карточка новости поверх неё и подтверждение выхода из приложения.
 * [resetSignal] растёт при повторном нажатии на вкладку.
 */
@Composable
fun NewsFeedScreen(
    resetSignal: Int = 0,
    viewModel: NewsFeedViewModel = koinViewModel(),
) {
    // Feed state drives NewsFeed; it is collected here so the feed keeps its data while a detail
    // is open.
    val state by viewModel.state.collectAsStateWithPlatformLifecycle()
    // A null selectedItemId shows the feed; any other value shows that item's detail.
    val selectedItemId by viewModel.selectedItemId.collectAsStateWithPlatformLifecycle()
    // Read from PushDeepLinkHandler, not from the view model; a non-null value triggers the open
    // effect below.
    val pendingNewsId by PushDeepLinkHandler.pendingNewsId.collectAsStateWithPlatformLifecycle()
    // Seeded with the incoming value, as in SquadScreen, so only a later change counts as a retap.
    var lastResetSignal by rememberSaveable { mutableStateOf(resetSignal) }
    // rememberSaveable keeps the dialog open across configuration changes and saved-state
    // restoration.
    var showExitDialog by rememberSaveable { mutableStateOf(false) }
    // Created here rather than in NewsFeed, so the scroll position outlives the feed while a
    // detail replaces it and the retap and refresh effects can scroll it.
    val listState = rememberLazyListState()
    // Needed for the pending-news click, which runs outside any effect and so must launch the
    // suspending scroll itself.
    val scope = rememberCoroutineScope()

    // The live subscription runs only while the tab is started.
    LifecycleStartEffect(viewModel) {
        // Each onScreenVisible on start is paired with onScreenHidden on stop or on leaving
        // composition, so the two calls always alternate.
        viewModel.onScreenVisible()
        onStopOrDispose { viewModel.onScreenHidden() }
    }

    // The root only brings the news tab up for a push; the id is consumed and opened here.
    LaunchedEffect(pendingNewsId) {
        // A null id, as on a first composition with no push, opens nothing.
        if (pendingNewsId == null) return@LaunchedEffect
        // The id is taken from consume(), not from pendingNewsId, and a null result opens nothing.
        PushDeepLinkHandler.consume()?.let(viewModel::openNews)
    }

    LaunchedEffect(listState) {
        // snapshotFlow emits only when the index changes, so scrolling within one item sends
        // nothing to the view model.
        snapshotFlow { listState.firstVisibleItemIndex }.collect(viewModel::onListScrollOffset)
    }

    LaunchedEffect(viewModel) {
        // Keyed on the view model, so one collection lasts for the screen's life and jumps the
        // feed to its top on every emission.
        viewModel.successfulUserRefreshes.collect { listState.animateScrollToItem(0) }
    }

    LaunchedEffect(resetSignal) {
        // The effect also runs on first composition and after restoration with an unchanged
        // signal; comparing with the saved value skips those runs.
        if (resetSignal == lastResetSignal) return@LaunchedEffect
        lastResetSignal = resetSignal
        // The list stays hoisted while a detail is open, so the scroll waits for it to lay out.
        resolveActiveTabRetap(selectedItemId != null, 0).forEach { action ->
            when (action) {
                // Runs before any scroll action in the list, so the feed is shown again before it
                // is scrolled.
                SectionNavigationAction.CLOSE_DETAIL -> viewModel.onDetailDismissed()
                // animateScrollToItem suspends, so any later action waits for the scroll to
                // finish.
                SectionNavigationAction.SCROLL_TO_TOP -> listState.animateScrollToItem(0)
                // These actions have nothing to do on this tab and are dropped.
                SectionNavigationAction.SELECT_ROOT_SUBTAB,
                SectionNavigationAction.DEFER_TO_SYSTEM,
                -> Unit
            }
        }
    }

    // News has no subtabs. Back closes an open item; on the feed itself it asks before leaving
    // the app where that is supported, otherwise it goes to the system.
    val offerAppExit = shouldOfferAppExit(
        isNewsTab = true,
        hasNewsDetail = selectedItemId != null,
        exitConfirmationSupported = isAppExitConfirmationSupported(),
    )
    // Enabled only when the section handles back itself or the exit dialog is to be offered;
    // otherwise back passes to the system.
    PlatformBackHandler(resolveSectionBack(selectedItemId != null, 0) != SectionNavigationAction.DEFER_TO_SYSTEM || offerAppExit) {
        // The same resolution as the enabled check picks the action, so the two never disagree.
        when (resolveSectionBack(selectedItemId != null, 0)) {
            SectionNavigationAction.CLOSE_DETAIL -> viewModel.onDetailDismissed()
            // Reaching here means the handler was enabled only because offerAppExit is true, so
            // the dialog opens.
            SectionNavigationAction.DEFER_TO_SYSTEM -> if (offerAppExit) showExitDialog = true
            SectionNavigationAction.SELECT_ROOT_SUBTAB,
            SectionNavigationAction.SCROLL_TO_TOP,
            -> Unit
        }
    }

    // Branches on the id SectionTransition passes to its content: a non-null id shows the detail
    // in place of the feed, null shows the header and feed.
    SectionTransition(selectedItemId) { currentItemId ->
        if (currentItemId != null) {
            // The detail's back arrow goes through the same onDetailDismissed as system back and
            // tab retap.
            NewsDetail(currentItemId, viewModel::onDetailDismissed)
        } else {
            Column(Modifier.fillMaxSize()) {
                ClubScreenHeader("Новости")
                // onShowPendingNews first applies the pending items, then scrolls to the top so
                // they are in view.
                NewsFeed(
                    state = state,
                    listState = listState,
                    onRefresh = viewModel::onRefresh,
                    onLoadMore = viewModel::onLoadMore,
                    onItemClick = viewModel::onItemClick,
                    onShowPendingNews = {
                        viewModel.applyPendingNews()
                        scope.launch { listState.animateScrollToItem(0) }
                    },
                )
            }
        }
    }

    // Only the confirm button calls exitApp; every other path just hides the dialog.
    if (showExitDialog) {
        AlertDialog(
            onDismissRequest = { showExitDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showExitDialog = false
                    exitApp()
                }, content = ComposableSingletonsNewsFeedScreen.exitConfirmLabel)
            },
            dismissButton = {
                TextButton(onClick = { showExitDialog = false }, content = ComposableSingletonsNewsFeedScreen.exitCancelLabel)
            },
            title = ComposableSingletonsNewsFeedScreen.exitDialogTitle,
            text = ComposableSingletonsNewsFeedScreen.exitDialogText,
        )
    }
}

/**
 * Holds no state of its own beyond the derived nearEnd: data arrives as parameters and every
 * action goes back through callbacks.
 */
@Composable
private fun NewsFeed(
    state: NewsFeedUiState,
    listState: LazyListState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onItemClick: (String) -> Unit,
    onShowPendingNews: () -> Unit,
) {
    when (state) {
        // First load with nothing to show: a full-screen spinner.
        NewsFeedUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // The retry refreshes; while it runs the spinner replaces the message.
        is NewsFeedUiState.Error -> if (state.isRefreshing) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else {
            // actionText and onAction give the message a button that calls onRefresh.
            ClubStateMessage(state.message, actionText = "Обновить", onAction = onRefresh)
        }
        is NewsFeedUiState.Content -> {
            // Keyed on listState, one derivedStateOf is kept, so scrolling recomposes only when
            // nearEnd actually flips.
            val nearEnd by remember(listState) {
                derivedStateOf {
                    val layoutInfo = listState.layoutInfo
                    // With no visible rows lastVisible falls back to 0, so an empty list counts as
                    // near its end: 0 >= 0 - 3.
                    val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                    // totalItemsCount includes the banner, empty and loading rows; with 20 rows in
                    // all, nearEnd turns true once index 17 or later is the last visible.
                    lastVisible >= layoutInfo.totalItemsCount - LoadMoreThreshold
                }
            }
            // Asks again when the end comes into view or a page arrives; a failed page waits for one of those.
            LaunchedEffect(nearEnd, state.items.size, state.canLoadMore) {
                // The isLoadingMore guard stops a second request while one is running.
                if (nearEnd && state.canLoadMore && !state.isLoadingMore) onLoadMore()
            }
            // The indicator follows state.isRefreshing and a pull calls onRefresh; the
            // pending-news pill shares this box, so it floats over the list.
            PullToRefreshBox(state.isRefreshing, onRefresh, Modifier.fillMaxSize()) {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Lazy list keys must be unique, so these fixed string keys must never equal a
                    // news id.
                    if (state.isStale) item(key = "stale-warning") {
                        CachedDataBanner("Показываем сохранённые данные", onAction = onRefresh)
                    }
                    // The empty message is a list row rather than a separate screen, so
                    // pull-to-refresh and the stale banner still work with no news.
                    if (state.items.isEmpty()) item(key = "empty", content = ComposableSingletonsNewsFeedScreen.emptyFeedMessage)
                    // Keyed by id, so rows keep their identity and scroll position when items are
                    // added or refreshed.
                    items(state.items, key = { it.id }) { item -> NewsCard(item) { onItemClick(item.id) } }
                    // The spinner row adds to totalItemsCount while a page loads.
                    if (state.isLoadingMore) item(key = "loading-more", content = ComposableSingletonsNewsFeedScreen.loadingMoreIndicator)
                }
                // align and padding come from the box scope PullToRefreshBox provides, so the pill
                // sits at the top centre over the list.
                if (state.hasPendingNews) {
                    Card(
                        onClick = onShowPendingNews,
                        modifier = Modifier.align(Alignment.TopCenter).padding(top = 8.dp),
                        shape = RoundedCornerShape(50),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                        content = ComposableSingletonsNewsFeedScreen.pendingNewsLabel,
                    )
                }
            }
        }
    }
}

/**
 * The whole card is one click target; the caller has already bound onClick to this item's id.
 */
@Composable
private fun NewsCard(item: NewsItem, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        // A null or blank image url draws no image, so the card starts with its text.
        item.imageUrl?.takeIf { it.isNotBlank() }?.let { url ->
            ClubAsyncImage(url = url, contentDescription = null, modifier = Modifier.fillMaxWidth().height(180.dp))
        }
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(item.category.displayName(), color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelMedium)
            Text(item.title, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // For a markdown item without a teaser the preview is the title, already shown above.
            val preview = item.feedPreviewText()
            if (preview.isNotBlank() && preview != item.title) {
                Text(preview, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 3, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            }
            // The publication time is always shown in Moscow time, whatever the device's zone.
            Text(formatNewsDate(item.publishedAt), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun NewsDetail(
    itemId: String,
    onBack: () -> Unit,
    viewModel: NewsDetailViewModel = koinViewModel(),
) {
    // A view model separate from the feed's, obtained through Koin by default.
    val state by viewModel.state.collectAsStateWithPlatformLifecycle()
    // Loads by id, so a push id that is not in the loaded feed opens too.
    LaunchedEffect(itemId) { viewModel.load(itemId) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        ClubDetailTopBar("Новость", onBack)
        // Binding state to current once lets the branches smart-cast it, which the delegated
        // property itself does not allow.
        when (val current = state) {
            // The view model outlives one item, so content of a previous item waits for the load.
            is NewsDetailUiState.Content -> if (current.item.id == itemId) {
                NewsDetailContent(current.item)
            } else {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            }
            // Shown while the view model has no item yet.
            NewsDetailUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            is NewsDetailUiState.Error -> ClubStateMessage(current.message)
        }
    }
}

@Composable
private fun NewsDetailContent(item: NewsItem) {
    // The viewer is shown by whatever host the composition local provides; this code only asks it
    // to open.
    val mediaViewer = LocalNewsMediaViewerHost.current
    // Built once per item; the header image and the markdown media both index into this same list,
    // so every index passed to open refers to it.
    val mediaItems = remember(item) { collectNewsMediaItems(item) }
    // Decides below whether the body is drawn as markdown or as plain text.
    val markdown = item.markdownBodyOrNull()
    // Keyed on item.id, so opening another item starts with the video stopped.
    var isVideoPlaying by remember(item.id) { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(item.category.displayName(), color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelMedium)
        Text(item.title, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Text("${formatNewsDate(item.publishedAt)} · ${item.source}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        // Tapping opens the viewer at this image's position in mediaItems, or at 0 when the url is
        // not found there.
        item.imageUrl?.takeIf { it.isNotBlank() }?.let { url ->
            ClubAsyncImage(
                url = url,
                contentDescription = item.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { mediaViewer.open(mediaItems, indexOfMediaUrl(mediaItems, url) ?: 0) },
            )
        }
        // Copied to a local val so the smart cast to non-null holds in the check below.
        val videoUrl = item.videoUrl
        // The player and its button appear only for a url that isPlayableVideoUrl accepts; any
        // other url draws nothing here.
        if (videoUrl != null && isPlayableVideoUrl(videoUrl)) {
            NewsVideoPlayer(
                url = videoUrl,
                isPlaying = isVideoPlaying,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
                    .clip(RoundedCornerShape(12.dp)),
            )
            // One flag drives both the player's isPlaying and the button label, so they stay in
            // step.
            Button(
                onClick = { isVideoPlaying = !isVideoPlaying },
                content = if (isVideoPlaying) ComposableSingletonsNewsFeedScreen.stopVideoLabel else ComposableSingletonsNewsFeedScreen.playVideoLabel,
            )
        }
        // The markdown reports a media tap as an index into mediaItems, which is passed to the
        // viewer unchanged.
        if (markdown != null) {
            NewsMarkdownBody(
                markdown = markdown,
                mediaItems = mediaItems,
                onOpenMedia = { index -> mediaViewer.open(mediaItems, index) },
            )
        } else {
            // Without markdown, a non-blank body is shown; a null or blank body falls back to the
            // summary.
            Text(
                text = item.body?.takeIf { it.isNotBlank() } ?: item.summary,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

/** Moscow time, e.g. "07.03.2025, 19:30". */
private fun formatNewsDate(instant: Instant): String {
    // Converts the instant into Moscow wall-clock fields before formatting.
    val local = instant.toLocalDateTime(MOSCOW)
    // Pads to two digits: 5 becomes "05", 12 stays "12".
    fun two(value: Int) = value.toString().padStart(2, '0')
    // The year is written unpadded, and the month uses its number from 1 to 12.
    return "${two(local.day)}.${two(local.month.number)}.${local.year}, ${two(local.hour)}:${two(local.minute)}"
}
