package ru.prilalix.shared.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Пункт нижней навигации: маршрут вкладки (имя MainTab), подпись и иконка.
 */
data class ClubNavItem(
    val route: String,
    val label: String,
    val icon: ImageVector,
)
