/*
 * Screen states for match details: loading, a match with a staleness flag, or an error message
 * shown as text.
 */
package ru.prilalix.shared.presentation.matches

import ru.prilalix.shared.domain.model.Match

sealed interface MatchDetailUiState {
    data object Loading : MatchDetailUiState
    /**
     * isStale carries the flag of the result the match came from; a live update is always fresh.
     */
    data class Content(val match: Match, val isStale: Boolean = false) : MatchDetailUiState
    data class Error(val message: String) : MatchDetailUiState
}
