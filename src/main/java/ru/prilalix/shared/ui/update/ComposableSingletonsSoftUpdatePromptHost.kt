package ru.prilalix.shared.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsSoftUpdatePromptHostKt {
    /**
     * Each lambda is built once in this object and shared by every caller.
     */
    val lambda__458670458: @Composable (RowScope.() -> Unit) =
        @Composable { Text("Обновить") }

    val lambda__1485749859: @Composable (RowScope.() -> Unit) =
        @Composable { Text("Позже") }
}
