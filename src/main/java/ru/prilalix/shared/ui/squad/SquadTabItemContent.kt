/*
 * Draws one roster row for a lazy list. The item at the index must be a Player, and a click passes
 * that player's id to onPlayerClick.
 */
package ru.prilalix.shared.ui.squad

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.prilalix.shared.domain.model.Player

class SquadTabItemContent(
	private val items: List<*>,
	private val onPlayerClick: (String) -> Unit
) {

	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
		val player = items[index] as Player
		PlayerRow(player, onClick = { onPlayerClick(player.id) })
	}
}
