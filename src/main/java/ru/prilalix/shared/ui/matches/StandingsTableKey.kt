/*
 * Maps a list index to the key computed for that standing.
 */
package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.domain.model.Standing

class StandingsTableKey(
    private val key: (Standing) -> Any,
    private val items: List<Standing>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
