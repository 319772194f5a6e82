/*
 * Keeps a single screen state for fixtures, results, standings and league player stats by
 * collecting three use-case flows and running four repository refreshes. Each observer writes its
 * lists into one MutableStateFlow and then recomputes that section's error and stale flags. Each
 * refresh records whether it failed in a private field, toggles its refreshing flag and recomputes
 * the same flags. Both paths call a shared sync method because the flags depend on the last
 * refresh outcome as well as on whether data is present. The init block starts the observers and
 * then calls retry(), which restarts any stopped observer and launches every refresh.
 */
package ru.prilalix.shared.presentation.matches

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.prilalix.shared.domain.model.StandingsMode
import ru.prilalix.shared.domain.repository.MatchRepository
import ru.prilalix.shared.domain.repository.StandingsRepository
import ru.prilalix.shared.usecase.GetFixturesUseCase
import ru.prilalix.shared.usecase.GetLeaguePlayerStatsUseCase
import ru.prilalix.shared.usecase.GetResultsUseCase
import ru.prilalix.shared.usecase.GetStandingsUseCase

class MatchesViewModel(
    private val getFixtures: GetFixturesUseCase,
    private val getResults: GetResultsUseCase,
    private val getStandings: GetStandingsUseCase,
    private val getLeaguePlayerStats: GetLeaguePlayerStatsUseCase,
    private val matchRepository: MatchRepository,
    private val standingsRepository: StandingsRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(MatchesUiState())
    val state: StateFlow<MatchesUiState> = _state.asStateFlow()

    /**
     * Outcome of the most recent refresh for each section. It is false until a refresh returns a
     * failed Result, and the next successful refresh sets it back to false. Only the sync methods
     * read these fields.
     */
    private var lastFixturesRefreshFailed: Boolean = false
    private var lastResultsRefreshFailed: Boolean = false
    private var lastStandingsRefreshFailed: Boolean = false
    private var lastPlayerStatsRefreshFailed: Boolean = false
    /**
     * Kept so that retry() can check whether a collector is still running, and so that each
     * observe method can cancel the old collector before launching a new one.
     */
    private var matchesJob: Job? = null
    private var standingsJob: Job? = null
    private var playerStatsJob: Job? = null

    /**
     * The observers are launched before retry(), so their jobs are already active there and
     * retry() only launches the refreshes.
     */
    init {
        observeMatches()
        observeStandings()
        observePlayerStats()
        retry()
    }

    fun retry() {
        // A collector ended by a flow error is started again, so data loaded by the refreshes below
        // reaches the state.
        if (matchesJob?.isActive != true) observeMatches()
        if (standingsJob?.isActive != true) observeStandings()
        if (playerStatsJob?.isActive != true) observePlayerStats()
        onRefreshFixtures()
        onRefreshResults()
        onRefreshStandings()
        onRefreshPlayerStats()
    }

    fun onRefreshFixtures() {
        // While this refresh is still running, another call returns at once and does not start a
        // second request.
        if (_state.value.isRefreshingFixtures) return
        viewModelScope.launch {
            _state.update { it.copy(isRefreshingFixtures = true) }
            // Only whether the call failed is kept. The Result value itself is not used here.
            val result = matchRepository.refreshFixtures()
            lastFixturesRefreshFailed = result.isFailure
            // The refreshing flag is cleared before the sync, and the sync then sets the flags
            // from this outcome.
            _state.update { it.copy(isRefreshingFixtures = false) }
            syncMatchesFlags()
        }
    }

    fun onRefreshResults() {
        if (_state.value.isRefreshingResults) return
        viewModelScope.launch {
            _state.update { it.copy(isRefreshingResults = true) }
            val result = matchRepository.refreshResults()
            lastResultsRefreshFailed = result.isFailure
            _state.update { it.copy(isRefreshingResults = false) }
            syncMatchesFlags()
        }
    }

    fun onRefreshStandings() {
        if (_state.value.isRefreshingStandings) return
        viewModelScope.launch {
            _state.update { it.copy(isRefreshingStandings = true) }
            // Uses the same StandingsMode.ALL as observeStandings, so both work on the same mode.
            val result = standingsRepository.refreshStandings(StandingsMode.ALL)
            lastStandingsRefreshFailed = result.isFailure
            _state.update { it.copy(isRefreshingStandings = false) }
            syncStandingsFlags()
        }
    }

    fun onRefreshPlayerStats() {
        if (_state.value.isRefreshingPlayerStats) return
        viewModelScope.launch {
            _state.update { it.copy(isRefreshingPlayerStats = true) }
            val result = standingsRepository.refreshLeaguePlayerStats()
            lastPlayerStatsRefreshFailed = result.isFailure
            _state.update { it.copy(isRefreshingPlayerStats = false) }
            syncPlayerStatsFlags()
        }
    }

    private fun observeMatches() {
        matchesJob?.cancel()
        matchesJob = viewModelScope.launch {
            // combine waits until both flows have emitted once, then emits a pair of the latest
            // values whenever either one updates. isLoading therefore stays as it is until that
            // first pair arrives or an error is caught.
            combine(getFixtures(), getResults()) { fixtures, results ->
                fixtures to results
            }
                .catch {
                    // A flow error ends this collection until retry() starts a new one. With nothing
                    // loaded it raises the error flag; with data already shown it keeps that data
                    // and marks it stale.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            matchesError = it.fixtures.isEmpty() && it.results.isEmpty(),
                            isMatchesStale = it.fixtures.isNotEmpty() || it.results.isNotEmpty(),
                        )
                    }
                }
                .collect { (fixtures, results) ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            fixtures = fixtures,
                            results = results,
                        )
                    }
                    // The sync runs after the lists are stored because it reads their emptiness.
                    // Example: a failed refresh with nothing loaded shows matchesError, and once 3
                    // results arrive this call turns that into isMatchesStale.
                    syncMatchesFlags()
                }
        }
    }

    private fun observeStandings() {
        standingsJob?.cancel()
        standingsJob = viewModelScope.launch {
            getStandings(StandingsMode.ALL)
                .catch {
                    // Same rule as the matches catch, except that isLoading is left unchanged.
                    _state.update {
                        it.copy(
                            standingsError = it.standings.isEmpty(),
                            isStandingsStale = it.standings.isNotEmpty(),
                        )
                    }
                }
                .collect { standings ->
                    _state.update { it.copy(standings = standings) }
                    syncStandingsFlags()
                }
        }
    }

    private fun observePlayerStats() {
        playerStatsJob?.cancel()
        playerStatsJob = viewModelScope.launch {
            getLeaguePlayerStats()
                .catch {
                    // Same rule as the standings catch, applied to the player stats list.
                    _state.update {
                        it.copy(
                            playerStatsError = it.leaguePlayerStats.isEmpty(),
                            isPlayerStatsStale = it.leaguePlayerStats.isNotEmpty(),
                        )
                    }
                }
                .collect { stats ->
                    _state.update { it.copy(leaguePlayerStats = stats) }
                    syncPlayerStatsFlags()
                }
        }
    }

    /**
     * Fixtures and results share one pair of flags. The next sync recomputes them only from the
     * refresh fields, so it replaces flags set by a flow error in the catch block. Example:
     * fixtures refresh succeeded but results refresh failed means failed is still true.
     */
    private fun syncMatchesFlags() {
        _state.update { current ->
            val empty = current.fixtures.isEmpty() && current.results.isEmpty()
            // Flags only turn on after a failed refresh. A list that is simply empty shows neither
            // flag. Example: fixtures empty, 3 results, results refresh failed → isMatchesStale =
            // true, matchesError = false.
            val failed = lastFixturesRefreshFailed || lastResultsRefreshFailed
            current.copy(
                matchesError = empty && failed,
                isMatchesStale = !empty && failed,
            )
        }
    }

    /**
     * Example: 0 standings rows and a failed last refresh give standingsError = true and
     * isStandingsStale = false. After a successful refresh both flags are false, even if the list
     * is empty.
     */
    private fun syncStandingsFlags() {
        _state.update { current ->
            val empty = current.standings.isEmpty()
            val failed = lastStandingsRefreshFailed
            current.copy(
                standingsError = empty && failed,
                isStandingsStale = !empty && failed,
            )
        }
    }

    /**
     * Uses the same rule as the standings flags, applied to leaguePlayerStats and the last player
     * stats refresh.
     */
    private fun syncPlayerStatsFlags() {
        _state.update { current ->
            val empty = current.leaguePlayerStats.isEmpty()
            val failed = lastPlayerStatsRefreshFailed
            current.copy(
                playerStatsError = empty && failed,
                isPlayerStatsStale = !empty && failed,
            )
        }
    }
}
