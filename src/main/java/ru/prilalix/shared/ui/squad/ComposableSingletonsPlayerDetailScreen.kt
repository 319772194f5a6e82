/*
 * Holds the two section headings of the player detail list as lambdas with a LazyItemScope
 * receiver, ready to pass as lazy list item content. They read colour and type from MaterialTheme
 * at composition, so a theme change still reaches them.
 */
package ru.prilalix.shared.ui.squad

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Headings that capture no state are held once here, so every recomposition reuses the same lambda
 * object.
 */
internal object ComposableSingletonsPlayerDetailScreen {
    /**
     * Heading for the season statistics section; the 8 dp padding sits only above it, leaving no
     * gap below.
     */
    internal val seasonStatsTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Статистика сезона",
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium,
        )
    }

    /**
     * Uses the same 8 dp top gap and style as the season heading, so both section titles line up.
     */
    internal val transfermarktTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Transfermarkt",
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
