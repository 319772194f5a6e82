package ru.prilalix.shared.ui.news

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Static composable lambdas used by NewsMediaViewer.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$NewsMediaViewerKt` {
  /**
   * Tinted onBackground, so the close icon contrasts only against a background-coloured surface.
   * Its content description is the label screen readers announce.
   */
  internal val `lambda$-2023312019`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2023312019, false, @Composable {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Закрыть",
        tint = MaterialTheme.colorScheme.onBackground)
  }) as Function2<Composer, Int, Unit>
}
