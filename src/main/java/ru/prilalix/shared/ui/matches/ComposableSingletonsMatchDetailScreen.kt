/*
 * Stores fixed lazy-list item lambdas for the match detail screen: three pass a heading string to
 * SectionTitle, and one shows a not-started notice. Each is a val in an object, so every access
 * returns the same lambda instance.
 */
package ru.prilalix.shared.ui.matches

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsMatchDetailScreen {
  internal val eventsTitle: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Хроника матча")
  }

  /**
   * The notice takes its text style and colour from the current MaterialTheme, so it follows
   * whatever theme wraps the list.
   */
  internal val notStartedMessage: @Composable LazyItemScope.() -> Unit = {
    Text(
      "Матч ещё не начался. Следите за трансляцией в день игры.",
      style = MaterialTheme.typography.bodyMedium,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  internal val statsTitle: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Статистика")
  }

  internal val lineupsTitle: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Составы")
  }
}
