/*
 * Holds fixed composable lambdas for the news screens: the exit dialog's buttons, title and text,
 * the empty and loading list rows, the pending-news pill label and the video play and stop labels.
 * NewsFeedScreen passes them straight into composable slots. Because they are vals of an object,
 * each lambda is created once and the same instance goes into every composition.
 */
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
object ComposableSingletonsNewsFeedScreen {
  /**
   * Each entry is built once and reused, so the body must not read changing outer values.
   */
  internal val exitConfirmLabel: @Composable RowScope.() -> Unit = {
    Text("Выйти")
  }

  /**
   * Dismiss-button label of the exit dialog; it has a RowScope receiver because TextButton lays
   * its content out in a row.
   */
  internal val exitCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена")
  }

  /**
   * Title slot of the exit AlertDialog; AlertDialog's title and text slots take a composable with
   * no receiver.
   */
  internal val exitDialogTitle: @Composable () -> Unit = {
    Text("Выйти из приложения?")
  }

  /**
   * Body of the exit dialog, shown under the title until the user confirms or cancels.
   */
  internal val exitDialogText: @Composable () -> Unit = {
    Text("Приложение будет закрыто.")
  }

  /**
   * fillParentMaxSize exists only on LazyItemScope, the receiver here. It makes the empty-state
   * message fill the list's visible area rather than just its own content height.
   */
  internal val emptyFeedMessage: @Composable LazyItemScope.() -> Unit = {
    ClubStateMessage(title = "Новостей пока нет",
        modifier = Modifier.fillParentMaxSize().padding(vertical = 24.dp), subtitle =
        "Обновим ленту, когда появятся материалы клуба.")
  }

  /**
   * The spinner takes a full-width list row so it sits centered horizontally whatever the width of
   * other items.
   */
  internal val loadingMoreIndicator: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
      // The indicator keeps its default size; Box's center alignment puts it in the middle of the
      // full-width row.
      CircularProgressIndicator()
    }
  }

  /**
   * The text is coloured onPrimaryContainer, so it reads correctly only on a primaryContainer
   * background.
   */
  internal val pendingNewsLabel: @Composable ColumnScope.() -> Unit = {
    Text(text = "Есть новые новости", modifier = Modifier.padding(horizontal = 16.dp, vertical =
        10.dp), color = MaterialTheme.colorScheme.onPrimaryContainer, fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge)
  }

  /**
   * Label while the video is stopped; NewsDetailContent swaps it for stopVideoLabel each time the
   * button is tapped.
   */
  internal val playVideoLabel: @Composable RowScope.() -> Unit = {
    Text("▶ Смотреть")
  }

  /**
   * Label while the video plays; tapping the button sets isVideoPlaying back to false.
   */
  internal val stopVideoLabel: @Composable RowScope.() -> Unit = {
    Text("Стоп")
  }
}
