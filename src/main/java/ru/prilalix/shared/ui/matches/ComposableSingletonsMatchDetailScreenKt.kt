package ru.prilalix.shared.ui.matches

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda captures no state, so one shared instance serves every composition and list item
 * instead of a new one per call.
 */
object ComposableSingletonsMatchDetailScreenKt {
  internal val `lambda$-722962610`: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Хроника матча")
  }

  internal val `lambda$-1274592393`: @Composable LazyItemScope.() -> Unit = {
    Text(
      "Матч ещё не начался. Следите за трансляцией в день игры.",
      style = MaterialTheme.typography.bodyMedium,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  internal val `lambda$1100224653`: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Статистика")
  }

  internal val `lambda$1941072329`: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Составы")
  }
}
