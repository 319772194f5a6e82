/*
 * A no-argument callback that asks the view model to refresh results.
 */
package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.presentation.matches.MatchesViewModel

class MatchesScreenRefreshResults(private val receiver: MatchesViewModel) : () -> Unit {
    override fun invoke() {
        receiver.onRefreshResults()
    }
}
