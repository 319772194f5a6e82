/*
 * Loads one player for a detail screen and, on demand, that player's career, each with its own
 * state flow. load resets all career data and fetches the player, whose tmPlayerId enables the
 * career section. onToggleCareer then opens the section from cache or through loadCareer. Both
 * coroutines drop results that a newer load or a collapse has made obsolete.
 */
package ru.prilalix.shared.presentation.squad

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.prilalix.shared.domain.model.CareerEntry
import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.usecase.GetPlayerByIdUseCase
import ru.prilalix.shared.usecase.GetPlayerCareerUseCase

class PlayerDetailViewModel(
    private val getPlayerById: GetPlayerByIdUseCase,
    private val getPlayerCareer: GetPlayerCareerUseCase,
) : ViewModel() {

    private val _state = MutableStateFlow<PlayerDetailUiState>(PlayerDetailUiState.Loading)
    val state: StateFlow<PlayerDetailUiState> = _state.asStateFlow()

    private val _careerState = MutableStateFlow<CareerUiState>(CareerUiState.Collapsed)
    val careerState: StateFlow<CareerUiState> = _careerState.asStateFlow()

    /**
     * Id of the newest load request. A fetch writes the state only if its id still matches.
     */
    private var currentId: String? = null
    /**
     * Set only from a loaded player. While it is null the career section cannot open, and pending
     * career results are dropped.
     */
    private var tmPlayerId: String? = null
    /**
     * Entries from the last finished career fetch, reused when the section is reopened.
     */
    private var cachedCareer: List<CareerEntry>? = null
    private var careerIsStale = false

    fun load(id: String) {
        currentId = id
        // The career data belongs to the previous player, so it is cleared before the new fetch
        // starts.
        _careerState.value = CareerUiState.Collapsed
        tmPlayerId = null
        cachedCareer = null
        careerIsStale = false
        viewModelScope.launch {
            // Keep showing the current content while reloading the same player;
            // for any other player, show the loading state first.
            val existing = (_state.value as? PlayerDetailUiState.Content)?.takeIf { it.player.id == id }
            if (existing == null) {
                _state.value = PlayerDetailUiState.Loading
            }

            val result = getPlayerById(id)
            // A load for another id started meanwhile owns the state now.
            if (id != currentId) return@launch
            val player = result.value
            if (player != null) {
                tmPlayerId = player.tmPlayerId
                _state.value = PlayerDetailUiState.Content(player, isStale = result.isStale)
            } else {
                _state.value = PlayerDetailUiState.Error("Игрок не найден")
            }
        }
    }

    fun onRetry() {
        val id = currentId ?: return
        load(id)
    }

    fun onToggleCareer() {
        val current = _careerState.value
        // Both Loading and Loaded collapse the section. A collapse during a fetch makes loadCareer
        // discard its result.
        if (current !is CareerUiState.Collapsed) {
            _careerState.value = CareerUiState.Collapsed
            return
        }
        val tmId = tmPlayerId ?: return
        val cached = cachedCareer
        if (cached != null) {
            _careerState.value = CareerUiState.Loaded(cached, isStale = careerIsStale)
            return
        }
        loadCareer(tmId)
    }

    fun onRetryCareer() {
        val tmId = tmPlayerId ?: return
        // Clearing the cache forces a fresh fetch instead of showing the old entries again.
        cachedCareer = null
        careerIsStale = false
        loadCareer(tmId)
    }

    private fun loadCareer(tmId: String) {
        _careerState.value = CareerUiState.Loading
        viewModelScope.launch {
            val result = getPlayerCareer(tmId)
            // Dropped when the section was collapsed or another player was loaded meanwhile.
            if (tmId != tmPlayerId || _careerState.value !is CareerUiState.Loading) return@launch
            // A null value is shown and cached as an empty career.
            val entries = result.value ?: emptyList()
            cachedCareer = entries
            careerIsStale = result.isStale
            _careerState.value = CareerUiState.Loaded(entries, isStale = result.isStale)
        }
    }
}
