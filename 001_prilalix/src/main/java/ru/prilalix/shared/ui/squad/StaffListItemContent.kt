package ru.prilalix.shared.ui.squad

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.prilalix.shared.domain.model.StaffMember

private class StaffListItemContent(
    private val items: List<StaffMember>,
    private val showAvatar: Boolean,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items; the list must match the item count given to the lazy
        // list.
        StaffRow(items[index], showAvatar)
    }
}
