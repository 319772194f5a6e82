/*
 * Renders news text written in markdown as a Compose column. The string overload parses the text
 * into MarkdownBlock items and passes them to the list overload, which builds two click callbacks
 * and draws each block through MarkdownBlockView. MarkdownBlockView calls itself for list items
 * and quotes, and passes a depth down so nested lists are indented. Inline spans become an
 * AnnotatedString through annotateSpans and appendSpans, which nest styles and link annotations on
 * one shared builder. Taps on images and playable videos open the gallery viewer when the url is
 * among mediaItems; inline links, other videos and audio always go to the uri handler.
 */
package ru.prilalix.shared.ui.news

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import ru.prilalix.shared.ui.components.ClubAsyncImage
import ru.prilalix.shared.ui.components.isPlayableVideoUrl

/**
 * The string overload. It only parses the text and delegates, so all drawing rules live in the
 * list overload below.
 */
@Composable
fun NewsMarkdownBody(
    markdown: String,
    modifier: Modifier = Modifier,
    mediaItems: List<NewsMediaItem> = emptyList(),
    onOpenMedia: ((Int) -> Unit)? = null,
) {
    // The parse result is remembered with markdown as the only key. A new markdown string parses
    // again, but new mediaItems or a new onOpenMedia reuse the cached blocks.
    val blocks = remember(markdown) { NewsMarkdownParser.parse(markdown) }
    NewsMarkdownBody(
        blocks = blocks,
        modifier = modifier,
        mediaItems = mediaItems,
        onOpenMedia = onOpenMedia,
    )
}

/**
 * The list overload, for callers that already hold parsed blocks. It owns the click routing for
 * every block it draws.
 */
@Composable
fun NewsMarkdownBody(
    blocks: List<MarkdownBlock>,
    modifier: Modifier = Modifier,
    mediaItems: List<NewsMediaItem> = emptyList(),
    onOpenMedia: ((Int) -> Unit)? = null,
) {
    val uriHandler = LocalUriHandler.current
    // remember keeps the same lambda instance while uriHandler is unchanged. That lets openUri
    // serve as a stable key for openMediaByUrl below.
    val openUri: (String) -> Unit = remember(uriHandler) { { url: String -> uriHandler.openUri(url) } }
    // Urls that belong to the gallery open in the media viewer, anything else goes to the uri handler.
    val openMediaByUrl: (String) -> Unit = remember(mediaItems, onOpenMedia, openUri) {
        { url: String ->
            val index = indexOfMediaUrl(mediaItems, url)
            // Both checks are needed. Without onOpenMedia there is no viewer, and a null index
            // means the url is not among mediaItems. For example, an image whose url is not in the
            // gallery falls back to openUri.
            if (onOpenMedia != null && index != null) {
                onOpenMedia(index)
            } else {
                openUri(url)
            }
        }
    }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Top-level blocks start at depth 0, so a top-level list gets no start padding.
        blocks.forEach { block ->
            MarkdownBlockView(
                block = block,
                onOpenUri = openUri,
                onOpenMedia = openMediaByUrl,
                depth = 0,
            )
        }
    }
}

@Composable
private fun MarkdownBlockView(
    block: MarkdownBlock,
    onOpenUri: (String) -> Unit,
    onOpenMedia: (String) -> Unit,
    depth: Int,
) {
    when (block) {
        is MarkdownBlock.Heading -> {
            Text(
                text = block.text,
                style = when (block.level) {
                    // Levels 1 to 5 map to theme styles. Any other level, such as 0 or 7, falls to
                    // the else branch and renders as semibold bodyMedium.
                    1 -> MaterialTheme.typography.headlineSmall
                    2 -> MaterialTheme.typography.titleLarge
                    3 -> MaterialTheme.typography.titleMedium
                    4 -> MaterialTheme.typography.titleSmall
                    5 -> MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold)
                    else -> MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                },
                color = MaterialTheme.colorScheme.onBackground,
            )
        }

        is MarkdownBlock.Paragraph -> {
            Text(
                text = block.spans.annotateSpans(onOpenUri),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        is MarkdownBlock.Image -> {
            // Height is held between the two defaults. The whole box is clickable and sends the
            // url through onOpenMedia, so gallery images open in the viewer and others open
            // through the uri handler.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(
                        min = NewsMarkdownDefaults.imageMinHeight,
                        max = NewsMarkdownDefaults.imageMaxHeight,
                    )
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable { onOpenMedia(block.url) },
            ) {
                ClubAsyncImage(
                    url = block.url,
                    contentDescription = block.alt.takeIf { it.isNotBlank() },
                    modifier = Modifier.fillMaxSize(),
                    contentScale = NewsMarkdownDefaults.imageContentScale,
                )
            }
            // The caption is emitted beside the Box, directly into the caller's column. Its gap
            // from the image therefore comes from that column: 12dp at top level, 6dp inside a
            // list item.
            if (block.alt.isNotBlank()) {
                Text(
                    text = block.alt,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        is MarkdownBlock.Video -> {
            // Only playable urls get the inline placeholder that routes through onOpenMedia. Any
            // other video url is shown as a link card and opened with the uri handler.
            if (isPlayableVideoUrl(block.url)) {
                MarkdownVideoBlock(
                    label = block.label,
                    onOpen = { onOpenMedia(block.url) },
                )
            } else {
                MediaLinkCard(
                    label = block.label,
                    onClick = { onOpenUri(block.url) },
                )
            }
        }

        is MarkdownBlock.Audio -> {
            // Audio always opens through the uri handler, never the gallery. A blank label is
            // replaced by a fixed fallback word.
            MediaLinkCard(
                label = block.label.ifBlank { "Аудио" },
                onClick = { onOpenUri(block.url) },
            )
        }

        is MarkdownBlock.ListBlock -> {
            Column(
                modifier = Modifier.padding(start = if (depth > 0) NewsMarkdownDefaults.listIndent else 0.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                block.items.forEachIndexed { index, item ->
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        val marker = when {
                            // A checked state takes priority over numbering, so a task item shows
                            // a box even inside an ordered list. Numbers come from the item's
                            // position, so the third item shows "3.".
                            item.checked != null -> if (item.checked) "☑" else "☐"
                            block.ordered -> "${index + 1}."
                            else -> "•"
                        }
                        Text(
                            text = marker,
                            color = MaterialTheme.colorScheme.onBackground,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // The item text and its child blocks stack in one column to the right of
                        // the marker. Nested content therefore lines up with the text, not with
                        // the marker.
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(
                                text = item.spans.annotateSpans(onOpenUri),
                                color = MaterialTheme.colorScheme.onBackground,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            // Children are drawn at depth + 1, so a nested list gets listIndent on
                            // top of the parent item's text column.
                            item.children.forEach { child ->
                                MarkdownBlockView(
                                    block = child,
                                    onOpenUri = onOpenUri,
                                    onOpenMedia = onOpenMedia,
                                    depth = depth + 1,
                                )
                            }
                        }
                    }
                }
            }
        }

        is MarkdownBlock.BlockQuote -> {
            // The quote is drawn as a 3dp outline around its children, with extra start padding.
            // Its children keep the same depth.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        width = 3.dp,
                        color = MaterialTheme.colorScheme.outlineVariant,
                        shape = RoundedCornerShape(4.dp),
                    )
                    .padding(start = 12.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The depth is passed through unchanged, so a quote does not add list indentation.
                block.children.forEach { child ->
                    MarkdownBlockView(
                        block = child,
                        onOpenUri = onOpenUri,
                        onOpenMedia = onOpenMedia,
                        depth = depth,
                    )
                }
            }
        }

        is MarkdownBlock.CodeBlock -> {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(NewsMarkdownDefaults.codeBlockShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(12.dp),
            ) {
                // The language label shows only when the language is present and not blank. Null
                // and "" both skip it.
                if (!block.language.isNullOrBlank()) {
                    Text(
                        text = block.language,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The code is shown as one monospace Text with no highlighting. Its line breaks
                // are kept as they appear in block.code.
                Text(
                    text = block.code,
                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
        }

        is MarkdownBlock.Table -> {
            // The border is drawn before the clip, so the rounded outline surrounds the clipped
            // header and row backgrounds.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        color = MaterialTheme.colorScheme.outlineVariant,
                        shape = RoundedCornerShape(8.dp),
                    )
                    .clip(RoundedCornerShape(8.dp)),
            ) {
                // The header row is always drawn. An empty headers list still produces a padded,
                // tinted strip.
                TableRow(cells = block.headers, header = true)
                // A divider goes before each body row. Two rows give two dividers: one under the
                // header, one between the rows, and none after the last.
                block.rows.forEach { row ->
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    TableRow(cells = row, header = false)
                }
            }
        }

        MarkdownBlock.HorizontalRule -> {
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant,
                modifier = Modifier.padding(vertical = 4.dp),
            )
        }
    }
}

@Composable
private fun TableRow(cells: List<String>, header: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (header) MaterialTheme.colorScheme.surfaceVariant
                else MaterialTheme.colorScheme.surface,
            )
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Each cell gets weight 1, so cells in a row share the width equally. A 3-cell header
        // splits into thirds, while a 2-cell row splits into halves.
        cells.forEach { cell ->
            Text(
                text = cell,
                modifier = Modifier.weight(1f),
                style = if (header) MaterialTheme.typography.labelLarge else MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = if (header) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}

/**
 * This is composable only to read theme colors. The colors are read here and passed down as plain
 * values because appendSpans is not composable.
 */
@Composable
private fun List<InlineSpan>.annotateSpans(onOpenUri: (String) -> Unit): AnnotatedString {
    val linkColor = MaterialTheme.colorScheme.primary
    val codeBackground = MaterialTheme.colorScheme.surfaceVariant
    return buildAnnotatedString {
        appendSpans(
            builder = this,
            linkColor = linkColor,
            codeBackground = codeBackground,
            onOpenUri = onOpenUri,
            spans = this@annotateSpans,
        )
    }
}

/**
 * Walks the spans recursively on the shared builder. Nested spans combine their styles, so Bold
 * containing Italic gives bold italic text.
 */
private fun appendSpans(
    builder: AnnotatedString.Builder,
    linkColor: Color,
    codeBackground: Color,
    onOpenUri: (String) -> Unit,
    spans: List<InlineSpan>,
) {
    // Every push is paired with a pop in a finally block. This keeps the builder's style stack
    // balanced even if a nested append throws.
    spans.forEach { span ->
        when (span) {
            is InlineSpan.Text -> builder.append(span.value)
            is InlineSpan.Bold -> {
                val pushed = builder.pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                try {
                    appendSpans(builder, linkColor, codeBackground, onOpenUri, span.children)
                } finally {
                    builder.pop(pushed)
                }
            }

            is InlineSpan.Italic -> {
                val pushed = builder.pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
                try {
                    appendSpans(builder, linkColor, codeBackground, onOpenUri, span.children)
                } finally {
                    builder.pop(pushed)
                }
            }

            is InlineSpan.Strike -> {
                val pushed = builder.pushStyle(SpanStyle(textDecoration = TextDecoration.LineThrough))
                try {
                    appendSpans(builder, linkColor, codeBackground, onOpenUri, span.children)
                } finally {
                    builder.pop(pushed)
                }
            }

            is InlineSpan.Code -> {
                // Code spans append their raw value rather than children, so no other formatting
                // applies inside them.
                val pushed = builder.pushStyle(
                    SpanStyle(
                        fontFamily = FontFamily.Monospace,
                        background = codeBackground,
                    ),
                )
                try {
                    builder.append(span.value)
                } finally {
                    builder.pop(pushed)
                }
            }

            is InlineSpan.Link -> {
                // The listener calls onOpenUri directly. An inline link to a gallery image
                // therefore opens through the uri handler, not the media viewer.
                val link = LinkAnnotation.Url(
                    url = span.url,
                    linkInteractionListener = { onOpenUri(span.url) },
                )
                // The link annotation is pushed outside the color and underline style. The pops
                // run in reverse order: style first, then link.
                val pushed = builder.pushLink(link)
                try {
                    val stylePushed = builder.pushStyle(
                        SpanStyle(
                            color = linkColor,
                            textDecoration = TextDecoration.Underline,
                        ),
                    )
                    try {
                        // Link children are appended recursively. Bold or italic text inside a
                        // link keeps the link color and underline as well.
                        appendSpans(builder, linkColor, codeBackground, onOpenUri, span.children)
                    } finally {
                        builder.pop(stylePushed)
                    }
                } finally {
                    builder.pop(pushed)
                }
            }
        }
    }
}

/**
 * A fixed 200dp clickable placeholder showing a play glyph and the label. A blank label falls back
 * to a fixed word.
 */
@Composable
private fun MarkdownVideoBlock(
    label: String,
    onOpen: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onOpen),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "▶ ${label.ifBlank { "Смотреть" }}",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}

/**
 * A full-width clickable card with a round play badge and the label. It is used for audio and for
 * non-playable video. Blank labels are handled by the caller, not here.
 */
@Composable
private fun MediaLinkCard(
    label: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A 40dp circle filled with the primary color. It holds the play glyph in the onPrimary
        // color so the glyph contrasts with the fill.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary),
            contentAlignment = Alignment.Center,
        ) {
            Text("▶", color = MaterialTheme.colorScheme.onPrimary)
        }
        Text(
            text = label,
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
