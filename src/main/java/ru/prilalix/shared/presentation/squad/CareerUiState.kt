/*
 * Career section states: collapsed, loading, or loaded entries flagged when the data is stale.
 */
package ru.prilalix.shared.presentation.squad

import ru.prilalix.shared.domain.model.CareerEntry

sealed interface CareerUiState {
    data object Collapsed : CareerUiState
    data object Loading : CareerUiState
    data class Loaded(
        val entries: List<CareerEntry>,
        val isStale: Boolean = false,
    ) : CareerUiState
}
