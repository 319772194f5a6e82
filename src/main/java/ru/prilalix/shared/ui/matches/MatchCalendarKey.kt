/*
 * Maps a list index to the key computed for that match.
 */
package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.domain.model.Match

class MatchCalendarKey(
    private val key: (Match) -> Any,
    private val items: List<Match>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
