package ru.prilalix.shared.ui.news

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Holds the session of the fullscreen media viewer; the viewer is open while a session is set.
 */
class NewsMediaViewerHostState {
    /**
     * Compose state, so composables reading it recompose on open and dismiss.
     */
    var session by mutableStateOf<NewsMediaViewerSession?>(null)
        private set

    val isOpen: Boolean get() = session != null

    /**
     * An empty list sets null, closing any open viewer.
     */
    fun open(items: List<NewsMediaItem>, initialIndex: Int) {
        session = newsMediaViewerSessionOrNull(items, initialIndex)
    }

    fun dismiss() {
        session = null
    }
}
