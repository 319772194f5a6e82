/*
 * Draws the standing at a given list index as a standings row, with no click callback.
 */
package ru.prilalix.shared.ui.matches

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.prilalix.shared.domain.model.Standing

class StandingsTableItem(private val items: List<Standing>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        StandingsRow(items[index])
    }
}
