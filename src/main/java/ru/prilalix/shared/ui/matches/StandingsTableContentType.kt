/*
 * Maps a list index to the content type of that standings row.
 */
package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.domain.model.Standing

class StandingsTableContentType(
    private val contentType: (Standing) -> Any?,
    private val items: List<Standing>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
