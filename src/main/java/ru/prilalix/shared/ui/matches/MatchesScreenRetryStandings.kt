/*
 * Wraps MatchesViewModel.retry as a no-argument function value for the standings retry slot,
 * holding only the view model it calls.
 */
package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.presentation.matches.MatchesViewModel

class MatchesScreenRetryStandings(private val receiver: MatchesViewModel) : () -> Unit {
    override fun invoke() {
        // Identical to MatchesScreenRetryMatches; both call the same retry().
        receiver.retry()
    }
}
