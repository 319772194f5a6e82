/*
 * Renders one row of a fixed staff list by position, passing the same avatar flag to every row.
 */
package ru.prilalix.shared.ui.squad

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.prilalix.shared.domain.model.StaffMember

internal class StaffListItemContent(
    private val items: List<StaffMember>,
    private val showAvatar: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie inside items, or the list lookup throws.
        StaffRow(items[index], showAvatar)
    }
}
