package ru.prilalix.shared.ui.matches

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.prilalix.shared.domain.model.LeaguePlayerStatCategory

/**
 * Элемент ленивого списка: показывает карточку статистики игроков для категории с индексом [index].
 */
internal class LeaguePlayerStatsItem(
    private val items: List<LeaguePlayerStatCategory>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, otherwise the list lookup throws.
        LeaguePlayerStatsCard(items[index])
    }
}
