/*
 * Stores ready-made composable lambdas for the matches screen, so callers pass the same instance
 * on every access. Three take a LazyItemScope receiver and fill single list items: the standings
 * header, the empty-statistics message and the month heading. Two have no receiver and draw the
 * left and right chevrons for month navigation.
 */
package ru.prilalix.shared.ui.matches

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.prilalix.shared.ui.components.ClubStateMessage

object ComposableSingletonsMatchesScreen {
  internal val standingsHeader: @Composable LazyItemScope.() -> Unit = {
    StandingsHeader()
  }

  internal val emptyPlayerStatsMessage: @Composable LazyItemScope.() -> Unit = {
    ClubStateMessage(
      title = "Пока нет статистики",
      subtitle = "Показатели появятся после обновления данных ФНЛ.",
    )
  }

  /**
   * The 6 dp top padding separates this heading from the list item above it.
   */
  internal val monthMatchesTitle: @Composable LazyItemScope.() -> Unit = {
    Text(
      "Матчи месяца",
      modifier = Modifier.padding(top = 6.dp),
      style = MaterialTheme.typography.titleMedium,
      color = MaterialTheme.colorScheme.onBackground,
    )
  }

  /**
   * A null contentDescription means accessibility services do not announce the icon itself.
   */
  internal val nextMonthIcon: @Composable () -> Unit = {
    Icon(
      Icons.Default.ChevronRight,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.onSurface,
    )
  }

  /**
   * This mirrors nextMonthIcon with ChevronLeft, and both are tinted with onSurface.
   */
  internal val previousMonthIcon: @Composable () -> Unit = {
    Icon(
      Icons.Default.ChevronLeft,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.onSurface,
    )
  }
}
