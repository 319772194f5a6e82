package ru.prilalix.shared.ui.squad

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.prilalix.shared.presentation.squad.SquadViewModel

// Loads the statistics when the stats tab (index 1) is selected.
internal class SquadScreenLoadStatsEffect(
	private val viewModel: SquadViewModel,
	private val tab: MutableState<Int>
) : suspend (CoroutineScope) -> Unit {

	/**
	 * Checks the tab only once per run, so a later switch to tab 1 needs a relaunch.
	 */
	override suspend fun invoke(scope: CoroutineScope) {
		if (tab.value == 1) {
			viewModel.loadStats()
		}
	}
}
