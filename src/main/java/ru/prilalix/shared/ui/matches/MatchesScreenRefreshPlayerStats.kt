/*
 * A no-argument callback that asks the view model to refresh player stats.
 */
package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.presentation.matches.MatchesViewModel

class MatchesScreenRefreshPlayerStats(private val receiver: MatchesViewModel) : () -> Unit {
    override fun invoke() {
        receiver.onRefreshPlayerStats()
    }
}
