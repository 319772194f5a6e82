/*
 * Keeps the squad screen's state in one StateFlow, fed by a long-lived roster collector plus
 * separate background refreshes for roster, stats, coaching staff and administration. Each refresh
 * asks the repository to fetch, then reads back through a use case and merges the result so
 * earlier data survives a failure. An error flag is set only when the section is left empty, and a
 * stale flag marks old data kept after a failed fetch. Stats stay untouched until loadStats or
 * onRefreshStats sets statsVisited; after that, retries and roster refreshes also refresh stats.
 */
package ru.prilalix.shared.presentation.squad

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.prilalix.shared.domain.repository.SquadRepository
import ru.prilalix.shared.usecase.GetAdministrationUseCase
import ru.prilalix.shared.usecase.GetCoachingStaffUseCase
import ru.prilalix.shared.usecase.GetSquadStatsUseCase
import ru.prilalix.shared.usecase.GetSquadUseCase

/**
 * ViewModel экрана состава с поддержкой Stale-While-Revalidate:
 * при наличии кэша данные показываются сразу, обновление — в фоне.
 */
class SquadViewModel(
    private val getSquad: GetSquadUseCase,
    private val getCoachingStaff: GetCoachingStaffUseCase,
    private val getAdministration: GetAdministrationUseCase,
    private val getSquadStats: GetSquadStatsUseCase,
    private val squadRepository: SquadRepository,
) : ViewModel() {

    /**
     * Several coroutines write this state, so every write goes through update, which reapplies its
     * lambda to the latest value instead of overwriting another coroutine's change.
     */
    private val _state = MutableStateFlow(SquadUiState())
    val state: StateFlow<SquadUiState> = _state.asStateFlow()

    /**
     * Kept so observeSquad can cancel the old collector and retry can tell whether it has ended.
     */
    private var squadJob: Job? = null
    /**
     * Set by loadStats and by onRefreshStats once past its guard, and never reset; it decides
     * whether roster refreshes and retries touch stats.
     */
    private var statsVisited = false

    init {
        observeSquad()
        // The collector was just started, so retry only triggers the refreshes; stats are skipped
        // because nothing has been visited and the list is empty.
        retry()
    }

    fun retry() {
        // A collector ended by a flow error is started again, so a roster loaded by the refresh
        // below reaches the state.
        if (squadJob?.isActive != true) observeSquad()
        onRefreshRoster()
        loadStaff(forceRefresh = true)
        // Stats are refreshed only for an opened section or existing stats, e.g. on the first run
        // both are false and empty, so no stats request is made.
        if (statsVisited || _state.value.playersWithStats.isNotEmpty()) {
            onRefreshStats()
        }
    }

    /** Обновляет состав в фоне; при ошибке уже загруженные данные сохраняются. */
    fun onRefreshRoster() {
        val current = _state.value
        // Returns while a roster refresh is in flight so two fetches do not race on the same
        // flags.
        if (current.isRefreshingRoster) return
        viewModelScope.launch {
            _state.update { it.copy(isRefreshingRoster = true) }
            val fetchResult = squadRepository.refreshSquad()
            // If the fetch fails with 20 players and no stats yet, the result is squadError false
            // and isSquadStale true, while statsError and isStatsStale keep their values unless
            // the section was visited; && binds tighter than ||, so an earlier stats stale mark is
            // never cleared here.
            _state.update { state ->
                val rosterFailed = fetchResult.isFailure
                state.copy(
                    squadError = rosterFailed && state.players.isEmpty(),
                    statsError = if (rosterFailed && state.playersWithStats.isEmpty() && statsVisited) true else state.statsError,
                    isSquadStale = rosterFailed && state.players.isNotEmpty(),
                    isStatsStale = rosterFailed && state.playersWithStats.isNotEmpty() || state.isStatsStale,
                    isRefreshingRoster = false,
                )
            }
            // After a successful roster fetch, stats are only read back through the use case, with
            // no stats fetch; if the read throws, the old list stays and an error is shown only
            // when it is empty.
            if (fetchResult.isSuccess && (statsVisited || _state.value.playersWithStats.isNotEmpty())) {
                val stats = runCatching { getSquadStats() }.getOrNull()
                _state.update {
                    it.copy(
                        playersWithStats = stats ?: it.playersWithStats,
                        statsError = stats == null && it.playersWithStats.isEmpty(),
                        isStatsStale = false,
                    )
                }
            }
        }
    }

    /**
     * Явный фоновый refresh статистики по уже загруженному набору.
     */
    fun onRefreshStats() {
        val current = _state.value
        // Also returns while loadStats is running, so the first load and a refresh never overlap.
        if (current.isRefreshingStats || current.isStatsLoading) return
        statsVisited = true
        viewModelScope.launch {
            _state.update { it.copy(isRefreshingStats = true) }
            val fetchResult = squadRepository.refreshSquadStats()
            // Stats are read only after a successful fetch; on failure stats is null and the
            // existing list is kept.
            val stats = if (fetchResult.isSuccess) {
                runCatching { getSquadStats() }.getOrNull()
            } else null
            _state.update {
                // E.g. a failed fetch with 15 rows already shown gives statsError false and
                // isStatsStale true; with no rows it gives statsError true and stale false.
                val updated = stats ?: it.playersWithStats
                it.copy(
                    isStatsLoading = false,
                    playersWithStats = updated,
                    statsError = (fetchResult.isFailure || stats == null) && updated.isEmpty(),
                    isRefreshingStats = false,
                    isStatsStale = fetchResult.isFailure && updated.isNotEmpty(),
                )
            }
        }
    }

    /** Обновляет штаб в фоне. */
    fun onRefreshCoaching() {
        if (_state.value.isRefreshingCoaching) return
        viewModelScope.launch {
            _state.update { it.copy(isRefreshingCoaching = true) }
            val fetchResult = squadRepository.refreshCoachingStaff()
            // Unlike stats, coaching staff is read even when the fetch failed, so cached data can
            // still appear; the error stays only if the result is empty.
            val fresh = runCatching { getCoachingStaff() }.getOrNull()
            _state.update {
                val updated = fresh ?: it.coaching
                it.copy(
                    isCoachingLoading = false,
                    coaching = updated,
                    coachingError = (fetchResult.isFailure || fresh == null) && updated.isEmpty(),
                    isRefreshingCoaching = false,
                    isCoachingStale = fetchResult.isFailure && updated.isNotEmpty(),
                )
            }
        }
    }

    /** Обновляет администрацию в фоне. */
    fun onRefreshAdministration() {
        if (_state.value.isRefreshingAdministration) return
        viewModelScope.launch {
            _state.update { it.copy(isRefreshingAdministration = true) }
            val fetchResult = squadRepository.refreshAdministration()
            // Same merge as coaching: read regardless of the fetch result, error only when empty,
            // stale only after a failed fetch with data kept.
            val fresh = runCatching { getAdministration() }.getOrNull()
            _state.update {
                val updated = fresh ?: it.administration
                it.copy(
                    isAdministrationLoading = false,
                    administration = updated,
                    administrationError = (fetchResult.isFailure || fresh == null) && updated.isEmpty(),
                    isRefreshingAdministration = false,
                    isAdministrationStale = fetchResult.isFailure && updated.isNotEmpty(),
                )
            }
        }
    }

    private fun observeSquad() {
        // Only one collector may write players, so the previous one is stopped first.
        squadJob?.cancel()
        squadJob = viewModelScope.launch {
            getSquad()
                .catch {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            squadError = it.players.isEmpty(),
                            isSquadStale = it.players.isNotEmpty(),
                        )
                    }
                }
                .collect { players ->
                    _state.update {
                        // Any emission clears squadError. The stale mark survives only while the
                        // list is not empty.
                        it.copy(
                            isLoading = false,
                            players = players,
                            squadError = false,
                            isSquadStale = players.isNotEmpty() && it.isSquadStale,
                        )
                    }
                }
        }
    }

    private fun loadStaff(forceRefresh: Boolean) {
        // The forced path goes through the refresh methods, which keep existing lists when a fetch
        // fails.
        if (forceRefresh) {
            onRefreshCoaching()
            onRefreshAdministration()
            return
        }
        // Reads without a repository fetch; a failed read replaces the list with an empty one and
        // sets the error, clearing any stale mark.
        viewModelScope.launch {
            _state.update { it.copy(isCoachingLoading = true) }
            val cached = runCatching { getCoachingStaff() }.getOrNull()
            _state.update {
                it.copy(
                    coaching = cached ?: emptyList(),
                    coachingError = cached == null,
                    isCoachingLoading = false,
                    isCoachingStale = false,
                )
            }
        }
        viewModelScope.launch {
            _state.update { it.copy(isAdministrationLoading = true) }
            val cached = runCatching { getAdministration() }.getOrNull()
            _state.update {
                it.copy(
                    administration = cached ?: emptyList(),
                    administrationError = cached == null,
                    isAdministrationLoading = false,
                    isAdministrationStale = false,
                )
            }
        }
    }

    /**
     * Явно загружает статистику, когда пользователь впервые открыл секцию.
     */
    fun loadStats() {
        statsVisited = true
        // statsVisited is set before this check, so even when the load is skipped because stats
        // exist, later refreshes still include stats.
        if (_state.value.isStatsLoading || _state.value.playersWithStats.isNotEmpty()) return
        viewModelScope.launch {
            // Clearing the error first lets the screen switch from an error view to a loading
            // view.
            _state.update { it.copy(isStatsLoading = true, statsError = false) }
            // No repository fetch here; a failed read leaves an empty list with statsError set,
            // which onRefreshStats can later recover.
            val stats = runCatching { getSquadStats() }.getOrNull()
            _state.update {
                it.copy(
                    playersWithStats = stats ?: emptyList(),
                    statsError = stats == null,
                    isStatsLoading = false,
                    isStatsStale = false,
                )
            }
        }
    }
}
