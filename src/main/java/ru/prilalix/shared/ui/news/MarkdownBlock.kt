/*
 * Defines the closed set of block kinds that a news markdown body is split into, each holding only
 * the data needed to draw it.
 */
package ru.prilalix.shared.ui.news

/**
 * A block of a news body as [NewsMarkdownParser] builds it; [NewsMarkdownBody] draws each kind.
 */
sealed class MarkdownBlock {
    data class Heading(val level: Int, val text: String) : MarkdownBlock()
    data class Paragraph(val spans: List<InlineSpan>) : MarkdownBlock()
    data class Image(val url: String, val alt: String) : MarkdownBlock()
    data class Video(val url: String, val label: String) : MarkdownBlock()
    data class Audio(val url: String, val label: String) : MarkdownBlock()
    data class ListBlock(val ordered: Boolean, val items: List<ListItem>) : MarkdownBlock()
    /**
     * Holds nested blocks, so a quote may contain any other block kind, including further quotes.
     */
    data class BlockQuote(val children: List<MarkdownBlock>) : MarkdownBlock()
    data class CodeBlock(val language: String?, val code: String) : MarkdownBlock()
    data class Table(val headers: List<String>, val rows: List<List<String>>) : MarkdownBlock()
    /**
     * A data object because a rule carries no data, so every rule is the same instance.
     */
    data object HorizontalRule : MarkdownBlock()
}
