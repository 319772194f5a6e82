/*
 * Turns a per-row content-type function into an index-based one by reading the Standing at that
 * index from the captured list and passing it on.
 */
package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.domain.model.Standing

class StandingsTableLowerContentType(
    private val contentType: (Standing) -> Any?,
    private val items: List<Standing>,
) : (Int) -> Any? {
    /**
     * Same lookup as StandingsTableContentType; index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
