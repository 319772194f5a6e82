/*
 * Player detail states: loading, the player with a stale flag, or an error message.
 */
package ru.prilalix.shared.presentation.squad

import ru.prilalix.shared.domain.model.Player

sealed interface PlayerDetailUiState {
    data object Loading : PlayerDetailUiState
    data class Content(val player: Player, val isStale: Boolean = false) : PlayerDetailUiState
    data class Error(val message: String) : PlayerDetailUiState
}
