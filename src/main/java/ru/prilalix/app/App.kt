/*
 * Root composable: wraps the app's root screen in LeningradetsTheme, so every screen below it
 * reads that theme's colours and type.
 */
package ru.prilalix.app

import androidx.compose.runtime.Composable
import ru.prilalix.shared.ui.LeningradetsAppRoot
import ru.prilalix.shared.ui.theme.LeningradetsTheme

/**
 * Koin is started in [LeningradetsApp]; since Koin 4.1 koinViewModel()/koinInject() find that
 * global instance without a KoinContext wrapper.
 */
@Composable
fun App() {
    LeningradetsTheme {
        LeningradetsAppRoot()
    }
}
