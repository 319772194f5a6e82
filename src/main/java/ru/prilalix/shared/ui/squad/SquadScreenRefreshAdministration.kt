/*
 * Turns the view model's administration refresh into a no-argument callback that can be passed
 * around as a plain function value.
 */
package ru.prilalix.shared.ui.squad

import ru.prilalix.shared.presentation.squad.SquadViewModel

internal class SquadScreenRefreshAdministration(
	private val viewModel: SquadViewModel
) : () -> Unit {

	override fun invoke() {
		viewModel.onRefreshAdministration()
	}
}
