/*
 * Turns a per-row key function into an index-based one by reading the Standing at that index from
 * the captured list and returning its key.
 */
package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.domain.model.Standing

class StandingsTableLowerKey(
    private val key: (Standing) -> Any,
    private val items: List<Standing>,
) : (Int) -> Any {
    /**
     * Same lookup as StandingsTableKey; keys still need to be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
