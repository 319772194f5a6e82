/*
 * Drives the news feed screen by merging the cached feed flow, results of refresh and pagination,
 * and live insert notifications into one state flow. Every asynchronous writer updates _state in a
 * compareAndSet retry loop, so a write made by another coroutine between read and set is not lost.
 * The init block starts observation and a non-user refresh at once; completeRefresh later clears
 * refreshInProgress and records failure in staleDueToRefreshFailure, which the feed collector
 * reads when it rebuilds Content. Item selection is tracked separately from the feed state.
 */
package ru.prilalix.shared.presentation.news

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import ru.prilalix.shared.data.remote.backend.NewsLiveSubscription
import ru.prilalix.shared.domain.repository.NewsRepository
import ru.prilalix.shared.usecase.GetNewsFeedUseCase
import ru.prilalix.shared.usecase.LoadMoreNewsUseCase
import ru.prilalix.shared.usecase.RefreshNewsFeedUseCase

/**
 * ViewModel экрана ленты новостей.
 *
 * [successfulUserRefreshes] — удачный pull-to-refresh (не при холодном открытии ленты).
 *
 * Загрузка при старте ленты вызывает [RefreshNewsFeedUseCase],
 * не только чтение кэша. [LoadMoreNewsUseCase] — пагинация.
 *
 * Новые новости и CTA:
 * - [onScreenVisible] / [onScreenHidden] — жизненный цикл экрана, старт/останов подписки.
 * - scroll top — синхронизация [onListScrollOffset] в UI; при top pending сбрасывается, как в [applyPendingNews].
 * - не-top + новая вставка при видимом экране → pending, без авто-скролла.
 */
class NewsFeedViewModel(
    private val getNewsFeed: GetNewsFeedUseCase,
    private val refreshNewsFeed: RefreshNewsFeedUseCase,
    private val loadMoreNews: LoadMoreNewsUseCase,
    private val newsRepository: NewsRepository,
    private val subscriptionService: NewsLiveSubscription,
) : ViewModel() {

    private val _state = MutableStateFlow<NewsFeedUiState>(NewsFeedUiState.Loading)
    val state: StateFlow<NewsFeedUiState> = _state.asStateFlow()

    private val _selectedItemId = MutableStateFlow<String?>(null)
    val selectedItemId: StateFlow<String?> = _selectedItemId.asStateFlow()

    /**
     * A buffer of one lets the non-suspending tryEmit in completeRefresh succeed while a collector
     * is busy; with no replay, an event fired while nobody collects is not kept.
     */
    private val _successfulUserRefreshes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val successfulUserRefreshes: SharedFlow<Unit> = _successfulUserRefreshes.asSharedFlow()

    private var isScreenVisible = false
    private var listAtTop = true
    /**
     * Starts true because init launches a refresh at once, so onRefresh is ignored and the first
     * feed emission shows isRefreshing until that refresh completes.
     */
    private var refreshInProgress = true

    init {
        observeFeed()
        observeLiveInserts()
        viewModelScope.launch {
            val result = refreshNewsFeed()
            completeRefresh(result, userInitiated = false)
        }
    }

    fun onScreenVisible() {
        isScreenVisible = true
        subscriptionService.start()
    }

    fun onScreenHidden() {
        isScreenVisible = false
        subscriptionService.stop()
    }

    fun onListScrollOffset(firstVisibleIndex: Int) {
        // A first visible index of 0 or below counts as top, and reaching the top clears the
        // pending-news flag just as applying it does.
        val atTop = firstVisibleIndex <= 0
        listAtTop = atTop
        if (atTop) {
            updatePendingNews(false)
        }
    }

    fun applyPendingNews() {
        updatePendingNews(false)
    }

    private fun observeFeed() {
        viewModelScope.launch {
            getNewsFeed()
                .catch {
                    // On a failing feed flow, non-empty content stays on screen marked stale,
                    // while Loading, Error or empty content becomes an Error; the loop retries if
                    // the state changed before compareAndSet.
                    while (true) {
                        val previous = _state.value
                        val next = when {
                            previous is NewsFeedUiState.Content && previous.items.isNotEmpty() ->
                                previous.copy(isRefreshing = false, isStale = true)
                            else -> NewsFeedUiState.Error(NEWS_LOAD_ERROR)
                        }
                        if (_state.compareAndSet(previous, next)) break
                    }
                }
                .collect { items ->
                    while (true) {
                        val previous = _state.value
                        val previousContent = previous as? NewsFeedUiState.Content
                        // Before any Content exists, pagination is assumed possible, so the first
                        // emission after Loading gets canLoadMore = true.
                        val hasMore = previousContent?.canLoadMore ?: true
                        val updated = NewsFeedUiState.Content(
                            items = items,
                            isRefreshing = refreshInProgress,
                            isLoadingMore = previousContent?.isLoadingMore ?: false,
                            canLoadMore = hasMore,
                            hasPendingNews = previous.hasPendingNews(),
                            isStale = previousContent?.isStale == true || staleDueToRefreshFailure,
                        )
                        if (_state.compareAndSet(previous, updated)) break
                    }
                }
        }
    }

    /**
     * Written only by completeRefresh and read by the feed collector, linking refresh outcome to
     * later feed emissions.
     */
    private var staleDueToRefreshFailure = false

    private fun observeLiveInserts() {
        // When the repository offers no live insert flow, no collector is started and
        // hasPendingNews is never raised by inserts.
        val liveInserts = newsRepository.liveInserts ?: return
        viewModelScope.launch {
            liveInserts.collect {
                // Inserts arriving while the screen is hidden are dropped, not remembered for
                // later.
                if (!isScreenVisible) return@collect
                if (listAtTop) {
                    updatePendingNews(false)
                } else {
                    updatePendingNews(true)
                }
            }
        }
    }

    fun onRefresh() {
        val previous = _state.value
        // Blocks a second refresh while one is running, including the initial refresh from init.
        if (refreshInProgress) return
        refreshInProgress = true
        _state.value = when (previous) {
            is NewsFeedUiState.Content -> previous.copy(isRefreshing = true)
            is NewsFeedUiState.Error -> previous.copy(isRefreshing = true)
            // Loading already stands for work in progress, so it is left unchanged.
            NewsFeedUiState.Loading -> previous
        }
        viewModelScope.launch {
            val result = refreshNewsFeed()
            completeRefresh(result, userInitiated = true)
        }
    }

    fun onLoadMore() {
        val previous = _state.value
        val content = previous as? NewsFeedUiState.Content ?: return
        // Prevents duplicate page requests and stops once the last refresh or page reported
        // nothing more.
        if (content.isLoadingMore || !content.canLoadMore) return

        _state.value = content.copy(isLoadingMore = true)
        viewModelScope.launch {
            val result = loadMoreNews()
            while (true) {
                val current = _state.value
                // If a refresh failure replaced the content with an Error meanwhile, there is no
                // loading flag left to clear.
                if (current !is NewsFeedUiState.Content) break
                val next = current.copy(
                    isLoadingMore = false,
                    canLoadMore = if (result.isSuccess) result.getOrThrow() else current.canLoadMore,
                )
                if (_state.compareAndSet(current, next)) break
            }
        }
    }

    fun onItemClick(id: String) {
        _selectedItemId.value = id
    }

    /**
     * Same effect as onItemClick: the id becomes the selected item.
     */
    fun openNews(id: String) {
        onItemClick(id)
    }

    fun onDetailDismissed() {
        _selectedItemId.value = null
    }

    private fun updatePendingNews(hasPending: Boolean) {
        while (true) {
            val previous = _state.value
            val next = when (previous) {
                is NewsFeedUiState.Content -> previous.copy(hasPendingNews = hasPending)
                NewsFeedUiState.Loading -> previous
                is NewsFeedUiState.Error -> previous
            }
            if (_state.compareAndSet(previous, next)) break
        }
    }

    /**
     * Used when the collector builds new Content, so a pending flag survives feed emissions and
     * only Content can carry one.
     */
    private fun NewsFeedUiState.hasPendingNews(): Boolean = when (this) {
        is NewsFeedUiState.Content -> hasPendingNews
        is NewsFeedUiState.Error -> false
        NewsFeedUiState.Loading -> false
    }

    private fun completeRefresh(
        result: Result<Boolean>,
        userInitiated: Boolean,
    ) {
        refreshInProgress = false
        // Kept for the feed collector so that later cache emissions still show the outcome of this
        // refresh.
        staleDueToRefreshFailure = result.isFailure

        while (true) {
            val previous = _state.value
            // For example, failure with five items shown gives stale content, and failure while
            // Loading gives an Error; success while Loading or Error gives empty Content that
            // later feed emissions fill.
            val next = when {
                result.isSuccess && previous is NewsFeedUiState.Content -> previous.copy(
                    isRefreshing = false,
                    canLoadMore = result.getOrThrow(),
                    hasPendingNews = false,
                    isStale = false,
                )
                result.isFailure && previous is NewsFeedUiState.Content && previous.items.isNotEmpty() ->
                    previous.copy(isRefreshing = false, isStale = true)
                result.isFailure -> NewsFeedUiState.Error(NEWS_LOAD_ERROR)
                else -> NewsFeedUiState.Content(
                    items = emptyList(),
                    isRefreshing = false,
                    canLoadMore = result.getOrThrow(),
                )
            }
            if (_state.compareAndSet(previous, next)) break
        }

        // Only pull-to-refresh emits, because the refresh from init passes userInitiated = false.
        if (result.isSuccess && userInitiated) {
            _successfulUserRefreshes.tryEmit(Unit)
        }
    }

    /**
     * One message serves both the feed flow failure and a refresh failure with nothing to show.
     */
    private companion object {
        /** Единый текст ошибки загрузки ленты. */
        const val NEWS_LOAD_ERROR =
            "Произошла ошибка. Не удалось загрузить новости. " +
                "Проверь интернет или попробуй позже."
    }
}
