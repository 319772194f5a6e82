/*
 * Loads one match by id and, while the match is live, keeps the screen updated from the live flow.
 * State moves from Loading to Content or Error. Reloading the same match skips Loading, so the
 * current content stays on screen.
 */
package ru.prilalix.shared.presentation.matches

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.prilalix.shared.domain.model.MatchStatus
import ru.prilalix.shared.usecase.GetMatchByIdUseCase
import ru.prilalix.shared.usecase.ObserveLiveMatchUseCase

class MatchDetailViewModel(
    private val getMatchById: GetMatchByIdUseCase,
    private val observeLiveMatch: ObserveLiveMatchUseCase,
) : ViewModel() {

    private val _state = MutableStateFlow<MatchDetailUiState>(MatchDetailUiState.Loading)
    val state: StateFlow<MatchDetailUiState> = _state.asStateFlow()

    /**
     * currentId lets onRetry reload. One job holds the load and the live updates that follow it, so
     * a new load stops the previous match's updates.
     */
    private var currentId: String? = null
    private var loadJob: Job? = null

    fun load(id: String) {
        currentId = id
        // Cancelling first stops the earlier load and its live collection, so an old match can't
        // overwrite the new one's state.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Keep showing the current content while reloading the same match;
            // for any other match, show the loading state first.
            val existing = (_state.value as? MatchDetailUiState.Content)?.takeIf { it.match.id == id }
            if (existing == null) {
                _state.value = MatchDetailUiState.Loading
            }

            // Any null value, whether missing or not, becomes the not-found error below.
            val result = getMatchById(id)
            val match = result.value
            if (match == null) {
                _state.value = MatchDetailUiState.Error("Матч не найден")
                return@launch
            }
            _state.value = MatchDetailUiState.Content(match, isStale = result.isStale)
            // Only a live match changes while it is shown. The live flow ends once the match is no
            // longer live.
            if (match.status == MatchStatus.LIVE) {
                // Live updates use the default isStale of false. Collection ends when the live
                // flow completes after the match leaves LIVE.
                observeLiveMatch(id).collect { live -> _state.value = MatchDetailUiState.Content(live) }
            }
        }
    }

    fun onRetry() {
        // Does nothing before the first load.
        val id = currentId ?: return
        load(id)
    }
}
