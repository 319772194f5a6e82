/*
 * Keeps the squad screen's season leaders heading as one lambda with a LazyItemScope receiver,
 * drawn in the theme's onBackground colour and titleMedium style.
 */
package ru.prilalix.shared.ui.squad

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Created once with the object, so every recomposition of the squad list passes the same lambda
 * instance instead of a new one.
 */
internal object ComposableSingletonsSquadScreen {
    /**
     * Unlike the player detail headings, this one is bold and has its 10 dp gap below it rather
     * than above.
     */
    internal val seasonLeadersTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Лидеры сезона",
            modifier = Modifier.padding(bottom = 10.dp),
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
