/*
 * Draws the match at a given list index as a card, and reports that match's id when the card is
 * clicked.
 */
package ru.prilalix.shared.ui.matches

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.prilalix.shared.domain.model.Match

class MatchListItem(private val items: List<Match>, private val onClick: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val match = items[index]
        // The id is read from the match here, so clicks pass the id rather than the index.
        MatchCard(match = match, onClick = { onClick(match.id) })
    }
}
