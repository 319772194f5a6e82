/*
 * Wraps MatchesViewModel.retry as a no-argument function value, so it can be handed over wherever
 * a retry callback is expected.
 */
package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.presentation.matches.MatchesViewModel

class MatchesScreenRetryMatches(private val receiver: MatchesViewModel) : () -> Unit {
    override fun invoke() {
        // Calls the shared retry(); there is no separate per-section retry.
        receiver.retry()
    }
}
