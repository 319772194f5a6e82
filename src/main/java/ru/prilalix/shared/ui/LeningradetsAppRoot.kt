/*
 * Builds the app's root UI: a bottom-navigation scaffold that hosts four tab destinations, with a
 * news media viewer overlay drawn above it. Navigation requests come from tapping a nav item, a
 * pending tab from TabNavigationHandler and a pending news id from PushDeepLinkHandler. All three
 * use the same navigate options, so each tab keeps its own saved back stack. Tapping the tab that
 * is already selected does not navigate; it increments a per-tab counter that is passed to that
 * tab's screen.
 */
package ru.prilalix.shared.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ru.prilalix.shared.navigation.TabNavigationHandler
import ru.prilalix.shared.push.PushDeepLinkHandler
import ru.prilalix.shared.ui.components.ClubNavItem
import ru.prilalix.shared.ui.components.ClubScaffold
import ru.prilalix.shared.ui.matches.MatchesScreen
import ru.prilalix.shared.ui.navigation.MainTab
import ru.prilalix.shared.ui.news.LocalNewsMediaViewerHost
import ru.prilalix.shared.ui.news.NewsFeedScreen
import ru.prilalix.shared.ui.news.NewsMediaViewerHostState
import ru.prilalix.shared.ui.news.NewsMediaViewerOverlay
import ru.prilalix.shared.ui.platform.registerPushTokenIfEnabledOnLaunch
import ru.prilalix.shared.ui.profile.ProfileScreen
import ru.prilalix.shared.ui.squad.SquadScreen
import ru.prilalix.shared.ui.update.SoftUpdatePromptHost
import ru.prilalix.shared.ui.util.collectAsStateWithPlatformLifecycle

@Composable
fun LeningradetsAppRoot() {
    val navController = rememberNavController()
    val backStack by navController.currentBackStackEntryAsState()
    val currentRoute = backStack?.destination?.route
    // Per-tab re-tap counters, where a missing key counts as 0. For example, the second re-tap of
    // MATCHES stores 2, and MatchesScreen then receives 2.
    val secondaryScrollRequest = remember { mutableStateMapOf<MainTab, Int>() }
    val pendingNewsId by PushDeepLinkHandler.pendingNewsId.collectAsStateWithPlatformLifecycle()
    val pendingTab by TabNavigationHandler.pendingTab.collectAsStateWithPlatformLifecycle()
    val mediaViewerState = remember { NewsMediaViewerHostState() }
    // The Unit key makes this run once when the root enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        registerPushTokenIfEnabledOnLaunch()
    }
    SoftUpdatePromptHost()
    // Keyed on pendingTab, so it restarts whenever a new tab request arrives. A null request
    // returns without navigating, and consume is called only after navigate has been issued.
    LaunchedEffect(pendingTab) {
        val tab = pendingTab ?: return@LaunchedEffect
        navController.navigate(tab.name) {
            // Popping to the start destination with saveState, then using restoreState, saves the
            // stack of the tab being left and restores the saved stack of the target tab.
            // launchSingleTop prevents stacking a second copy of a tab that is already on top.
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
        TabNavigationHandler.consume()
    }
    // Unlike the tab request, the news id is not consumed here. This effect only brings the NEWS
    // tab forward, and it restarts only when the id value changes.
    LaunchedEffect(pendingNewsId) {
        if (pendingNewsId == null) return@LaunchedEffect
        navController.navigate(MainTab.NEWS.name) {
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
    }
    val items =
        remember {
            MainTab.entries.map { tab ->
                ClubNavItem(
                    route = tab.name,
                    label = tab.label,
                    icon = tab.icon,
                )
            }
        }

    CompositionLocalProvider(LocalNewsMediaViewerHost provides mediaViewerState) {
        Box(modifier = Modifier.fillMaxSize()) {
            ClubScaffold(
                navItems = items,
                selectedRoute = currentRoute,
                onNavClick = { item ->
                    if (currentRoute == item.route) {
                        // Re-selecting the current tab bumps a counter the screen reacts to
                        val tab = MainTab.valueOf(item.route)
                        secondaryScrollRequest[tab] = (secondaryScrollRequest[tab] ?: 0) + 1
                    } else {
                        navController.navigate(item.route) {
                            popUpTo(navController.graph.findStartDestination().id) {
                                saveState = true
                            }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                },
            ) {
                // Destination routes are the enum names, the same strings used as nav item routes,
                // so currentRoute compares directly against them. ProfileScreen takes no re-tap
                // counter.
                NavHost(navController = navController, startDestination = MainTab.NEWS.name) {
                    composable(MainTab.NEWS.name) {
                        NewsFeedScreen(secondaryScrollRequest[MainTab.NEWS] ?: 0)
                    }
                    composable(MainTab.MATCHES.name) {
                        MatchesScreen(secondaryScrollRequest[MainTab.MATCHES] ?: 0)
                    }
                    composable(MainTab.SQUAD.name) {
                        SquadScreen(secondaryScrollRequest[MainTab.SQUAD] ?: 0)
                    }
                    composable(MainTab.PROFILE.name) {
                        ProfileScreen()
                    }
                }
            }
            // Placed after the scaffold inside the Box, so it is drawn on top of every tab.
            NewsMediaViewerOverlay(host = mediaViewerState)
        }
    }
}
