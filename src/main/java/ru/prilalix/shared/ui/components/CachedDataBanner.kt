/*
 * Full-width rounded banner telling the user that saved data is shown. A refresh button on the
 * right calls onAction.
 */
package ru.prilalix.shared.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Плашка «показываем сохранённые данные» с кнопкой обновления.
 */
@Composable
fun CachedDataBanner(
    text: String,
    modifier: Modifier = Modifier,
    onAction: () -> Unit,
) {
    // Clipping comes before the background, so the fill follows the rounded corners. Start padding
    // indents only the text, because the button brings its own padding on the end side.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text the remaining width, so it wraps while the button keeps its
        // natural size.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        TextButton(onClick = onAction) {
            // The button label is fixed in Russian; the text parameter does not change it.
            Text("Обновить")
        }
    }
}
