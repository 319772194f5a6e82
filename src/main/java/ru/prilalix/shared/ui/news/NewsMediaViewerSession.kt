package ru.prilalix.shared.ui.news

/** An open fullscreen viewer: its media and the page it opened on. */
data class NewsMediaViewerSession(
    val items: List<NewsMediaItem>,
    val initialIndex: Int,
)
