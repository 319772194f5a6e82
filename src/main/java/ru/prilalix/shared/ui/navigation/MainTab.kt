/*
 * Binds each bottom-navigation tab to its AppSection, a Russian label and a Material icon, so one
 * enum value carries everything a tab needs.
 */
package ru.prilalix.shared.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.ui.graphics.vector.ImageVector
import ru.prilalix.shared.domain.model.AppSection

/**
 * Вкладки нижней навигации: раздел, подпись и иконка.
 */
enum class MainTab(val section: AppSection, val label: String, val icon: ImageVector) {
    NEWS(AppSection.NEWS, "Новости", Icons.Default.Newspaper),
    MATCHES(AppSection.MATCHES, "Матчи", Icons.Default.SportsSoccer),
    SQUAD(AppSection.SQUAD, "Команда", Icons.Default.Groups),
    /**
     * The PROFILE tab is labelled "More" with a three-dot icon rather than with the section's
     * name.
     */
    PROFILE(AppSection.PROFILE, "Ещё", Icons.Default.MoreHoriz),
}
