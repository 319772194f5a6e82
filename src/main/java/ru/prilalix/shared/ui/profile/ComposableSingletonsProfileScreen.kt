/*
 * Holds two prebuilt composable lambdas for use as slot content. One takes a column scope and
 * emits only the news-notifications toggle. The other takes a row scope and lays out an 18 dp copy
 * icon, with no content description, before a text label padded 8 dp from it.
 */
package ru.prilalix.shared.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each lambda is a property of a singleton object, so it is built once, and every caller that
 * reads it gets the same instance.
 */
internal object ComposableSingletonsProfileScreen {
    /** Содержимое карточки клуба: переключатель уведомлений о новостях. */
    val clubCardNewsNotifications: @Composable ColumnScope.() -> Unit = {
        NewsNotificationsToggle()
    }

    /** Содержимое кнопки копирования: иконка и подпись. */
    val copyButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.ContentCopy,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Text(
            "Копировать",
            modifier = Modifier.padding(start = 8.dp)
        )
    }
}
