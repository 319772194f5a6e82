/*
 * Models the detail screen as one of: loading, a loaded news item, or an error message.
 */
package ru.prilalix.shared.presentation.news

import ru.prilalix.shared.domain.model.NewsItem

sealed interface NewsDetailUiState {
    data object Loading : NewsDetailUiState
    data class Content(val item: NewsItem) : NewsDetailUiState
    data class Error(val message: String) : NewsDetailUiState
}
