/*
 * Maps a list index to the content type of that match.
 */
package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.domain.model.Match

class MatchListContentType(
    private val contentType: (Match) -> Any?,
    private val items: List<Match>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
