/*
 * Fetches one news item by id through the use case and exposes the result as a read-only
 * detail-screen state flow.
 */
package ru.prilalix.shared.presentation.news

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.prilalix.shared.usecase.GetNewsByIdUseCase

class NewsDetailViewModel(
    private val getNewsById: GetNewsByIdUseCase,
) : ViewModel() {
    private val _state = MutableStateFlow<NewsDetailUiState>(NewsDetailUiState.Loading)
    val state: StateFlow<NewsDetailUiState> = _state.asStateFlow()

    fun load(id: String) {
        viewModelScope.launch {
            // Reset first so a second load never shows the previous item while fetching.
            _state.value = NewsDetailUiState.Loading
            val item = getNewsById(id)
            _state.value =
                if (item != null) {
                    NewsDetailUiState.Content(item)
                } else {
                    NewsDetailUiState.Error("Новость не найдена")
                }
        }
    }
}
