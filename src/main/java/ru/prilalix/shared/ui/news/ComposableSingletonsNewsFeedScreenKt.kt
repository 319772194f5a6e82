package ru.prilalix.shared.ui.news

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.prilalix.shared.ui.components.ClubStateMessage

// Static composable lambdas used by NewsFeedScreen.
object ComposableSingletonsNewsFeedScreenKt {
  /**
   * Each entry is built once and reused, so the body must not read changing outer values.
   */
  internal val `lambda$1613493748`: @Composable RowScope.() -> Unit = {
    Text("Выйти")
  }

  internal val `lambda$1028722098`: @Composable RowScope.() -> Unit = {
    Text("Отмена")
  }

  internal val `lambda$1044302989`: @Composable () -> Unit = {
    Text("Выйти из приложения?")
  }

  internal val `lambda$751917164`: @Composable () -> Unit = {
    Text("Приложение будет закрыто.")
  }

  /**
   * fillParentMaxSize exists only on LazyItemScope, the receiver here. It makes the empty-state
   * message fill the list's visible area rather than just its own content height.
   */
  internal val `lambda$348615036`: @Composable LazyItemScope.() -> Unit = {
    ClubStateMessage(title = "Новостей пока нет",
        modifier = Modifier.fillParentMaxSize().padding(vertical = 24.dp), subtitle =
        "Обновим ленту, когда появятся материалы клуба.")
  }

  /**
   * The spinner takes a full-width list row so it sits centered horizontally whatever the width of
   * other items.
   */
  internal val `lambda$-209369027`: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
      CircularProgressIndicator()
    }
  }

  /**
   * The text is coloured onPrimaryContainer, so it reads correctly only on a primaryContainer
   * background.
   */
  internal val `lambda$755677254`: @Composable ColumnScope.() -> Unit = {
    Text(text = "Есть новые новости", modifier = Modifier.padding(horizontal = 16.dp, vertical =
        10.dp), color = MaterialTheme.colorScheme.onPrimaryContainer, fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge)
  }

  internal val `lambda$287017634`: @Composable RowScope.() -> Unit = {
    Text("▶ Смотреть")
  }

  internal val `lambda$777049140`: @Composable RowScope.() -> Unit = {
    Text("Стоп")
  }
}
