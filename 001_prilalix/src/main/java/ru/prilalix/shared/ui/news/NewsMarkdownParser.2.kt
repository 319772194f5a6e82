package ru.prilalix.shared.ui.news

/** Flattens an inline span (and its children) to its visible text. */
internal fun plainText(span: InlineSpan): String = when (span) {
    is InlineSpan.Text -> span.value
    is InlineSpan.Code -> span.value
    is InlineSpan.Link -> span.text
    is InlineSpan.Bold -> span.children.joinToString("") { plainText(it) }
    is InlineSpan.Italic -> span.children.joinToString("") { plainText(it) }
    is InlineSpan.Strike -> span.children.joinToString("") { plainText(it) }
}

val MARKDOWN_ESCAPABLE_CHARS = setOf(
    '\\', '`', '*', '_', '~', '[', ']', '(', ')',
    '|', '#', '>', '-', '+', '.',
)

/**
 * Prefixes each char in MARKDOWN_ESCAPABLE_CHARS with a backslash, so "a*b" becomes "a\*b";
 * unescapeMarkdownText undoes this.
 */
internal fun escapeMarkdown(text: String): String {
    if (text.isEmpty()) return text
    return buildString(text.length + 8) {
        for (c in text) {
            if (c in MARKDOWN_ESCAPABLE_CHARS) append('\\')
            append(c)
        }
    }
}

internal fun unescapeMarkdownText(text: String): String {
    if (text.isEmpty() || '\\' !in text) return text
    return buildString(text.length) {
        var i = 0
        while (i < text.length) {
            // A trailing backslash, or one before a non-escapable char, is kept literally, so
            // "a\b" stays unchanged.
            if (text[i] == '\\' && i + 1 < text.length && text[i + 1] in MARKDOWN_ESCAPABLE_CHARS) {
                append(text[i + 1])
                i += 2
            } else {
                append(text[i])
                i++
            }
        }
    }
}
