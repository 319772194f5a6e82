package ru.prilalix.shared.ui.news

/**
 * A single list entry: parsed inline spans plus optional nested block children.
 */
data class ListItem(
    val spans: List<InlineSpan>,
    val checked: Boolean? = null,
    val children: List<MarkdownBlock> = emptyList(),
)
