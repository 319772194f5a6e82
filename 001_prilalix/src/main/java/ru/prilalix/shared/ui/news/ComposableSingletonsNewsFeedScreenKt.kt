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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.prilalix.shared.ui.components.ClubStateMessage

// Static composable lambdas used by NewsFeedScreen.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$NewsFeedScreenKt` {
  /**
   * Each entry is built once and reused. The first argument is its group key and must stay
   * distinct from every other key here. False marks it untracked, so the body must not read
   * changing outer values.
   */
  internal val `lambda$1613493748`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1613493748, false, @Composable { _: RowScope ->
    Text("Выйти")
  }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$1028722098`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1028722098, false, @Composable { _: RowScope ->
    Text("Отмена")
  }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$1044302989`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1044302989, false, @Composable {
    Text("Выйти из приложения?")
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$751917164`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(751917164, false, @Composable {
    Text("Приложение будет закрыто.")
  }) as Function2<Composer, Int, Unit>

  /**
   * fillParentMaxSize exists only on LazyItemScope, hence with(item). It makes the empty-state
   * message fill the list's visible area rather than just its own content height.
   */
  internal val `lambda$348615036`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(348615036, false, @Composable { item: LazyItemScope ->
    ClubStateMessage(title = "Новостей пока нет",
        modifier = with(item) { Modifier.fillParentMaxSize() }.padding(vertical = 24.dp), description =
        "Обновим ленту, когда появятся материалы клуба.")
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * The spinner takes a full-width list row so it sits centered horizontally whatever the width of
   * other items.
   */
  internal val `lambda$-209369027`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-209369027, false, @Composable { _: LazyItemScope ->
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
      CircularProgressIndicator()
    }
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * The text is coloured onPrimaryContainer, so it reads correctly only on a primaryContainer
   * background.
   */
  internal val `lambda$755677254`: Function3<ColumnScope, Composer, Int, Unit> =
      composableLambdaInstance(755677254, false, @Composable { _: ColumnScope ->
    Text(text = "Есть новые новости", modifier = Modifier.padding(horizontal = 16.dp, vertical =
        10.dp), color = MaterialTheme.colorScheme.onPrimaryContainer, fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge)
  }) as Function3<ColumnScope, Composer, Int, Unit>

  internal val `lambda$287017634`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(287017634, false, @Composable { _: RowScope ->
    Text("▶ Смотреть")
  }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$777049140`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(777049140, false, @Composable { _: RowScope ->
    Text("Стоп")
  }) as Function3<RowScope, Composer, Int, Unit>
}
