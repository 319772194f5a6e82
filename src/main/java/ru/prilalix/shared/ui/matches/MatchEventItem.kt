/*
 * Renders one match event in a lazy list by looking up the event at the given index and passing
 * it, with the match's home and away names, to EventRow.
 */
package ru.prilalix.shared.ui.matches

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.model.MatchEvent
import ru.prilalix.shared.domain.model.awayName
import ru.prilalix.shared.domain.model.homeName

public class MatchEventItem(
  private val items: List<MatchEvent>,
  private val match: Match,
) {
  @Composable
  public fun LazyItemScope.Content(index: Int) {
    // The index must lie within items; otherwise List.get throws IndexOutOfBoundsException.
    val event = items[index]
    EventRow(event, match.homeName, match.awayName)
  }
}
