/*
 * Supplies the composition local for the viewer host state and shows the fullscreen viewer while a
 * session is set. Sessions are built only for non-empty item lists, with a clamped starting index.
 */
package ru.prilalix.shared.ui.news

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.staticCompositionLocalOf

val LocalNewsMediaViewerHost =
    staticCompositionLocalOf<NewsMediaViewerHostState> {
        // Reading the local without a provider throws.
        error("LocalNewsMediaViewerHost is not provided")
    }

/** Builds a viewer session with the initial index clamped to the items; null when there are no items. */
internal fun newsMediaViewerSessionOrNull(
    items: List<NewsMediaItem>,
    initialIndex: Int,
): NewsMediaViewerSession? {
    if (items.isEmpty()) return null
    // The index is clamped to the list: 5 with three items becomes 2, and -1 becomes 0.
    return NewsMediaViewerSession(
        items = items,
        initialIndex = initialIndex.coerceIn(0, items.lastIndex),
    )
}

@Composable
fun NewsMediaViewerOverlay(host: NewsMediaViewerHostState) {
    val session = host.session ?: return
    // Keying on the items and index makes a new session start a fresh viewer instead of keeping
    // the previous one's remembered state.
    key(session.items, session.initialIndex) {
        NewsMediaViewer(
            items = session.items,
            initialIndex = session.initialIndex,
            onDismiss = host::dismiss,
        )
    }
}
