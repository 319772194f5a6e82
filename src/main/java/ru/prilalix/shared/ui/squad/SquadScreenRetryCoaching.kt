/*
 * Holds a SquadViewModel and forwards each call to its retry, so one object serves as an onClick.
 */
package ru.prilalix.shared.ui.squad

import ru.prilalix.shared.presentation.squad.SquadViewModel

/**
 * Wraps retry as a no-argument callback for UI event handlers.
 */
internal class SquadScreenRetryCoaching(
	private val viewModel: SquadViewModel
) : () -> Unit {

	override fun invoke() {
		viewModel.retry()
	}
}
