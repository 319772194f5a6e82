/*
 * A no-argument callback that asks the view model to refresh standings.
 */
package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.presentation.matches.MatchesViewModel

class MatchesScreenRefreshStandings(private val receiver: MatchesViewModel) : () -> Unit {
    override fun invoke() {
        receiver.onRefreshStandings()
    }
}
