/*
 * Builds the ordered list of media for the fullscreen viewer from a news item's explicit video and
 * image URLs plus the images and videos in its parsed markdown, and finds where a URL sits in that
 * list. The NewsItem overload feeds the string overload, which parses the markdown and passes the
 * blocks to the list overload. A local helper there keeps only the first item for each trimmed
 * URL, so the order is explicit video, explicit image, then markdown media in document order.
 */
package ru.prilalix.shared.ui.news

import ru.prilalix.shared.domain.model.NewsItem
import ru.prilalix.shared.ui.components.isPlayableVideoUrl

/** Collects fullscreen media markers from explicit news fields and inline markdown. */
fun collectNewsMediaItems(item: NewsItem): List<NewsMediaItem> =
    collectNewsMediaItems(
        imageUrl = item.imageUrl,
        videoUrl = item.videoUrl,
        markdownBody = item.markdownBodyOrNull(),
    )

fun collectNewsMediaItems(
    imageUrl: String?,
    videoUrl: String?,
    markdownBody: String?,
): List<NewsMediaItem> {
    // A null or blank body gives no blocks, so the parser never runs on empty text.
    val blocks = markdownBody?.takeIf { it.isNotBlank() }
        ?.let { NewsMarkdownParser.parse(it) }
        ?: emptyList()
    return collectNewsMediaItems(imageUrl, videoUrl, blocks)
}

/** Shared image/video marker collection; duplicates by normalized URL are skipped. */
fun collectNewsMediaItems(
    imageUrl: String?,
    videoUrl: String?,
    markdownBlocks: List<MarkdownBlock>,
): List<NewsMediaItem> {
    val items = ArrayList<NewsMediaItem>()
    val seen = HashSet<String>()

    fun addUnique(item: NewsMediaItem) {
        val key = normalizeMediaUrl(item.url)
        // A whitespace-only URL trims to an empty key and is dropped, and a key already seen makes
        // the add return false. For example, an explicit image "a.jpg " followed by a markdown
        // image "a.jpg" keeps only the explicit one.
        if (key.isEmpty() || !seen.add(key)) return
        items.add(item)
    }

    // Added before the image, so a playable explicit video is always index 0.
    videoUrl
        ?.takeIf { isPlayableVideoUrl(it) }
        ?.let { addUnique(NewsMediaItem.Video(it)) }

    imageUrl
        ?.takeIf { it.isNotBlank() }
        ?.let { addUnique(NewsMediaItem.Image(it.trim())) }

    if (markdownBlocks.isNotEmpty()) {
        collectFromBlocks(markdownBlocks, ::addUnique)
    }

    return items
}

internal fun normalizeMediaUrl(url: String): String = url.trim()

/**
 * Uses the same trimming as the collector, so the index matches the collected list; a blank URL or
 * no match gives null.
 */
fun indexOfMediaUrl(items: List<NewsMediaItem>, url: String): Int? {
    val normalized = normalizeMediaUrl(url)
    if (normalized.isEmpty()) return null
    val index = items.indexOfFirst { item ->
        normalizeMediaUrl(item.url) == normalized
    }
    return index.takeIf { it >= 0 }
}

private fun collectFromBlocks(
    blocks: List<MarkdownBlock>,
    addUnique: (NewsMediaItem) -> Unit,
) {
    // Quotes and list items are walked recursively, so nested media keep their document order; all
    // other block kinds add nothing.
    for (block in blocks) {
        when (block) {
            is MarkdownBlock.Image -> if (block.url.isNotBlank()) {
                addUnique(
                    NewsMediaItem.Image(
                        url = block.url.trim(),
                        alt = block.alt.takeIf { it.isNotBlank() },
                    ),
                )
            }
            is MarkdownBlock.Video -> if (isPlayableVideoUrl(block.url)) {
                addUnique(
                    NewsMediaItem.Video(
                        url = block.url.trim(),
                        label = block.label.takeIf { it.isNotBlank() },
                    ),
                )
            }
            is MarkdownBlock.BlockQuote -> collectFromBlocks(block.children, addUnique)
            is MarkdownBlock.ListBlock -> block.items.forEach { item ->
                collectFromBlocks(item.children, addUnique)
            }
            is MarkdownBlock.Paragraph,
            is MarkdownBlock.Heading,
            is MarkdownBlock.CodeBlock,
            is MarkdownBlock.Audio,
            is MarkdownBlock.Table,
            MarkdownBlock.HorizontalRule,
            -> Unit
        }
    }
}
