/*
 * Holds one shared composable lambda that draws a close icon, kept in an object so every use gets
 * the same instance.
 */
package ru.prilalix.shared.ui.news

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

// Static composable lambdas used by NewsMediaViewer.
object ComposableSingletonsNewsMediaViewer {
  /**
   * The tint is read from MaterialTheme each time the lambda runs, so the icon follows the current
   * colour scheme; the Russian text is its accessibility description.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Закрыть",
        tint = MaterialTheme.colorScheme.onBackground)
  }
}
