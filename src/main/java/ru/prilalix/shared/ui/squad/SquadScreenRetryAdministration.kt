/*
 * Holds a SquadViewModel and forwards each call to its retry, so one object can serve as an
 * onClick.
 */
package ru.prilalix.shared.ui.squad

import ru.prilalix.shared.presentation.squad.SquadViewModel

/**
 * Wraps retry as a no-argument callback for UI event handlers.
 */
internal class SquadScreenRetryAdministration(
	private val viewModel: SquadViewModel
) : () -> Unit {

	override fun invoke() {
		viewModel.retry()
	}
}
