/*
 * Lays out a club screen as a vertical stack, with the caller's content above and a bottom
 * navigation row below. The scaffold keeps no state of its own: highlighting follows
 * selectedRoute, and a tap only passes the item to onNavClick. The caller must therefore update
 * selectedRoute for the highlight to move.
 */
package ru.prilalix.shared.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Общий каркас площадки клуба:
 * - [content] на всю доступную высоту
 * - снизу системный padding + фиксированная нижняя панель
 */
@Composable
fun ClubScaffold(
    navItems: List<ClubNavItem>,
    selectedRoute: String?,
    onNavClick: (ClubNavItem) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives this Box only the height left after the unweighted nav row is measured,
        // so the row stays at the bottom however tall the content is.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
        // Declared after the content Box so it is placed below it; being unweighted, it takes its
        // natural height.
        ClubBottomNav(
            items = navItems,
            selectedRoute = selectedRoute,
            onNavClick = onNavClick,
        )
    }
}

/**
 * An item counts as selected when its route equals selectedRoute, so a null selectedRoute
 * highlights nothing unless some item's route is also null.
 */
@Composable
private fun ClubBottomNav(
    items: List<ClubNavItem>,
    selectedRoute: String?,
    onNavClick: (ClubNavItem) -> Unit,
) {
    // These fixed colors do not follow the theme's color scheme, unlike the row background.
    val selectedTextColor = Color(0xFF58A1FF) // светло-голубой
    val normalTextColor = Color.White.copy(alpha = 0.82f)

    // navigationBarsPadding comes after background, so the container color extends under the
    // system navigation bar while the items sit above it, with the 8/6 dp added on top of the
    // inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primaryContainer)
            .navigationBarsPadding()
            .padding(top = 8.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An empty list still draws a row with the inset and padding height.
        items.forEach { item ->
            val selected = selectedRoute == item.route
            val textColor = if (selected) selectedTextColor else normalTextColor
            // Each weight(1f) item takes an equal share of the width, so four items get a quarter
            // each; clickable comes before padding, so the tap area includes the 3 dp.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onNavClick(item) }
                    .padding(vertical = 3.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The label also serves as the content description, so screen readers announce the
                // visible text.
                Icon(
                    imageVector = item.icon,
                    contentDescription = item.label,
                    modifier = Modifier.size(22.dp),
                    tint = textColor,
                )
                Text(
                    text = item.label,
                    modifier = Modifier.padding(top = 3.dp),
                    color = textColor,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
