/*
 * Holds the two button labels for the soft update prompt as shared composable lambdas, each
 * created once when the object is initialised.
 */
package ru.prilalix.shared.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSoftUpdatePromptHost {
    val updateButtonLabel: @Composable (RowScope.() -> Unit) =
        @Composable { Text("Обновить") }

    val laterButtonLabel: @Composable (RowScope.() -> Unit) =
        @Composable { Text("Позже") }
}
