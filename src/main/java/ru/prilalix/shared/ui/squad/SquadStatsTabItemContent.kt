/*
 * Renders one entry of the stats tab by treating the item at the index as a metric and showing its
 * leading players in a card.
 */
package ru.prilalix.shared.ui.squad

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.prilalix.shared.domain.model.Player

class SquadStatsTabItemContent(
	private val items: List<*>,
	private val players: List<Player>,
	private val onPlayerClick: (String) -> Unit
) {

	// Shows the top five players with a positive value for the metric.
	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
		// The cast throws if this entry is not a StatMetric.
		val metric = items[index] as StatMetric
		// For example, values 7, 0 and 3 leave two pairs, which are sorted as 7 and then 3.
		val ranked = players.mapNotNull { player ->
			val value = player.statValue(metric)
			if (value > 0) player to value else null
		}.sortedByDescending { it.second }.take(5)
		// If no player scores above zero, no card is drawn for this metric.
		if (ranked.isNotEmpty()) {
			StatLeadersCard(metric.title, ranked, onPlayerClick)
		}
	}
}
