package ru.prilalix.shared.ui.news

/** Fullscreen media marker derived from [NewsMarkdownParser] / news fields. */
sealed class NewsMediaItem {
    /**
     * After trimming, this is the key for de-duplication and index lookup.
     */
    abstract val url: String

    data class Image(override val url: String, val alt: String? = null) : NewsMediaItem()

    data class Video(override val url: String, val label: String? = null) : NewsMediaItem()
}
