/*
 * Models the news feed screen as loading, a list of items with status flags, or an error message.
 */
package ru.prilalix.shared.presentation.news

import ru.prilalix.shared.domain.model.NewsItem

sealed interface NewsFeedUiState {
    data object Loading : NewsFeedUiState
    /**
     * The flags default to an idle feed that may still load more pages.
     */
    data class Content(
        val items: List<NewsItem>,
        val isRefreshing: Boolean = false,
        val isLoadingMore: Boolean = false,
        val canLoadMore: Boolean = true,
        val hasPendingNews: Boolean = false,
        val isStale: Boolean = false,
    ) : NewsFeedUiState
    data class Error(
        val message: String,
        val isRefreshing: Boolean = false,
    ) : NewsFeedUiState
}
