/*
 * Wraps MatchesViewModel.retry as a no-argument function value for the player-stats retry slot,
 * holding the view model it calls.
 */
package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.presentation.matches.MatchesViewModel

class MatchesScreenRetryPlayerStats(private val receiver: MatchesViewModel) : () -> Unit {
    override fun invoke() {
        // Also calls plain retry(), the same as the other retry wrappers.
        receiver.retry()
    }
}
