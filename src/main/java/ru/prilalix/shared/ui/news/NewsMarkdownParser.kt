/*
 * Converts a Markdown string into a list of MarkdownBlock values, with inline text turned into
 * InlineSpan trees. parse normalizes line endings and passes the lines to parseBlocks. parseBlocks
 * walks them with a shared index and tries each block kind in a fixed order: fence, rule, heading,
 * quote, table, list, then paragraph. Quotes and list items gather their own lines and feed them
 * back into parseBlocks, lists with a raised minimum indent. Paragraph text goes through
 * parseLooseBlock, which may turn a lone image or link into a media block, and otherwise through
 * parseInlines. Backslash escapes over MARKDOWN_ESCAPABLE_CHARS are honored throughout, and
 * escapeMarkdown and unescapeMarkdownText convert to and from that form.
 */
package ru.prilalix.shared.ui.news

object NewsMarkdownParser {
    /**
     * Needs one to six hashes followed by whitespace, so "#x" and a seven-hash line do not match
     * and fall through to the paragraph path.
     */
    private val headingRegex = Regex("""^(#{1,6})\s+(.+)$""")
    private val hrRegex = Regex("""^(-{3,}|\*{3,}|_{3,})\s*$""")
    private val fenceOpenRegex = Regex("""^```([\w+-]*)\s*$""")
    /**
     * Group 1 is the indent, group 3 the optional task-box mark (space, x or X) and group 4 the
     * item text; olItemRegex uses the same group numbers, so callers read groupValues[1], [3] and
     * [4] from either match.
     */
    private val ulItemRegex = Regex("""^(\s*)([-*+])\s+(?:\[([ xX])]\s+)?(.+)$""")
    private val olItemRegex = Regex("""^(\s*)(\d+)\.\s+(?:\[([ xX])]\s+)?(.+)$""")
    private val tableRowRegex = Regex("""^\|(.+)\|\s*$""")
    /**
     * The repeated group needs at least one further "|---" cell after the first, so a separator
     * must describe two or more columns; "|---|" alone never starts a table.
     */
    private val tableSepRegex = Regex("""^\|?\s*:?-{3,}:?\s*(\|\s*:?-{3,}:?\s*)+\|?\s*$""")

    fun parse(markdown: String): List<MarkdownBlock> {
        if (markdown.isBlank()) return emptyList()
        // CRLF is replaced before lone CR, so "a\r\nb" yields two lines rather than three with an
        // empty one between.
        val lines = markdown
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .split('\n')
        // Only the block list is kept; the stop index matters only to recursive callers.
        return parseBlocks(lines, start = 0, end = lines.size, minIndent = 0).first
    }

    /**
     * Returns the blocks plus the index where scanning stopped, which is end or the first
     * non-blank line indented less than minIndent; parseList relies on that early stop to hand
     * control back. Blank lines between blocks are skipped and produce nothing.
     */
    private fun parseBlocks(
        lines: List<String>,
        start: Int,
        end: Int,
        minIndent: Int,
    ): Pair<List<MarkdownBlock>, Int> {
        var i = start
        val out = mutableListOf<MarkdownBlock>()
        while (i < end) {
            val raw = lines[i]
            if (raw.isBlank()) {
                i++
                continue
            }
            // leadingSpaces counts only the space character, so a tab-indented line has indent 0.
            val indent = leadingSpaces(raw)
            if (indent < minIndent) break
            val line = raw.trimStart()

            val fenceOpen = fenceOpenRegex.matchEntire(line)
            // Code lines are collected until a line starting with ``` that is indented no deeper
            // than the opener; without such a line the fence runs to end. Each code line loses at
            // most the opener's indent: with an opener at 2 spaces, a 4-space line keeps 2 spaces
            // and a 1-space line keeps none.
            if (fenceOpen != null && indent >= minIndent) {
                // A fence with no language tag gives a null language.
                val lang = fenceOpen.groupValues[1].takeIf { it.isNotBlank() }
                val codeLines = mutableListOf<String>()
                i++
                while (i < end) {
                    val inner = lines[i]
                    if (inner.trimStart().startsWith("```") && leadingSpaces(inner) <= indent) {
                        i++
                        break
                    }
                    codeLines.add(inner.drop(minOf(indent, leadingSpaces(inner))))
                    i++
                }
                out.add(MarkdownBlock.CodeBlock(lang, codeLines.joinToString("\n")))
                continue
            }

            // Only runs of a single repeated character count, so "---" is a rule but "-*-" is not.
            if (hrRegex.matches(line) && indent >= minIndent) {
                out.add(MarkdownBlock.HorizontalRule)
                i++
                continue
            }

            val heading = headingRegex.matchEntire(line)
            if (heading != null && indent >= minIndent) {
                val level = heading.groupValues[1].length.coerceIn(1, 6)
                // Heading text is unescaped but not inline-parsed, so "# **x**" keeps its
                // asterisks as literal text.
                out.add(MarkdownBlock.Heading(level, unescapeMarkdownText(heading.groupValues[2].trim())))
                i++
                continue
            }

            // Consumes consecutive lines starting with '>', removing the marker and one following
            // space. A blank line stays inside the quote only when the next line also starts with
            // '>'; otherwise it ends the quote. A line without '>' also ends it. The stripped
            // lines are parsed again from indent 0, so a quote can hold lists, code or further
            // quotes.
            if (line.startsWith(">")) {
                val quoteLines = mutableListOf<String>()
                while (i < end) {
                    val q = lines[i]
                    if (q.isBlank()) {
                        quoteLines.add("")
                        i++
                        if (i >= end || !lines[i].trimStart().startsWith(">")) break
                        continue
                    }
                    if (!q.trimStart().startsWith(">")) break
                    var stripped = q.trimStart().removePrefix(">")
                    if (stripped.startsWith(" ")) stripped = stripped.drop(1)
                    quoteLines.add(stripped)
                    i++
                }
                val nested = parseBlocks(quoteLines, 0, quoteLines.size, 0).first
                out.add(MarkdownBlock.BlockQuote(nested))
                continue
            }

            // Needs the current line to be shaped like "|...|" and the next line to be a
            // separator, because the header row alone cannot be told apart from text.
            if (looksLikeTable(lines, i, end)) {
                val (table, next) = parseTable(lines, i, end)
                out.add(table)
                i = next
                continue
            }

            // Matching the raw line keeps the real indent in group 1, which parseList uses as the
            // exact sibling indent.
            val ulMatch = ulItemRegex.matchEntire(raw)
            val olMatch = olItemRegex.matchEntire(raw)
            if (ulMatch != null || olMatch != null) {
                val listIndent = (ulMatch ?: olMatch!!).groupValues[1].length
                if (listIndent >= minIndent) {
                    val (list, next) = parseList(lines, i, end, listIndent)
                    out.add(list)
                    i = next
                    continue
                }
            }

            // Gathers lines until a blank line or a line that would start another block, so "text"
            // directly followed by "# Title" splits into two blocks without a blank line. Trailing
            // spaces are trimmed per line, and lines are joined with '\n'.
            val paragraphLines = mutableListOf<String>()
            while (i < end) {
                val p = lines[i]
                if (p.isBlank()) break
                val trimmed = p.trimStart()
                if (leadingSpaces(p) < minIndent || headingRegex.matches(trimmed) ||
                    hrRegex.matches(trimmed) || fenceOpenRegex.matches(trimmed) ||
                    trimmed.startsWith(">") || ulItemRegex.matches(p) || olItemRegex.matches(p) ||
                    looksLikeTable(lines, i, end)
                ) break
                paragraphLines.add(p.trimEnd())
                i++
            }
            val paraText = paragraphLines.joinToString("\n").trim()
            // If no line was gathered, i would be unchanged, so the else branch moves one line
            // forward to keep the outer loop advancing.
            if (paraText.isNotEmpty()) {
                out.add(parseLooseBlock(paraText))
            } else {
                i++
            }
        }
        return out to i
    }

    /**
     * A paragraph that is exactly one image becomes an Image, with url passed before alt. A
     * paragraph that is exactly one link becomes a Video when the label contains "видео" or the
     * url contains ".mp4" or "/video", case-insensitive. It becomes Audio on the matching "аудио",
     * ".mp3" or "/audio" tests. Video is tested first, so "[clip](x.mp4)" gives Video. Anything
     * else is a plain paragraph.
     */
    private fun parseLooseBlock(chunk: String): MarkdownBlock {
        val image = parseImage(chunk)
        if (image != null) {
            return MarkdownBlock.Image(image.second, image.first)
        }
        val link = parseLink(chunk, 0, chunk.length)
        // link.second == chunk.length means the link spans the whole chunk; text after the link
        // keeps the chunk a paragraph.
        if (link != null && link.second == chunk.length) {
            val label = link.first.text
            val url = link.first.url
            return when {
                label.contains("видео", ignoreCase = true) ||
                    url.contains(".mp4", ignoreCase = true) ||
                    url.contains("/video", ignoreCase = true) ->
                    MarkdownBlock.Video(url = url, label = label)
                label.contains("аудио", ignoreCase = true) ||
                    url.contains(".mp3", ignoreCase = true) ||
                    url.contains("/audio", ignoreCase = true) ->
                    MarkdownBlock.Audio(url = url, label = label)
                else -> MarkdownBlock.Paragraph(parseInlines(chunk))
            }
        }
        return MarkdownBlock.Paragraph(parseInlines(chunk))
    }

    /**
     * Collects sibling items that sit at exactly listIndent and are of the same kind as the first.
     * It stops at a non-item line, a different indent, or a switch between bullets and numbers, so
     * "- a" followed by "1. b" yields two separate lists.
     */
    private fun parseList(
        lines: List<String>,
        start: Int,
        end: Int,
        listIndent: Int,
    ): Pair<MarkdownBlock.ListBlock, Int> {
        var i = start
        val firstRaw = lines[i]
        // The first line must be a list item.
        ulItemRegex.matchEntire(firstRaw) ?: olItemRegex.matchEntire(firstRaw)!!
        val ordered = olItemRegex.matchEntire(firstRaw) != null
        val items = mutableListOf<ListItem>()

        while (i < end) {
            val raw = lines[i]
            // Blank lines between items are skipped, so blank-separated items stay in one
            // ListBlock. Trailing blanks are consumed too, so the returned index can lie past
            // them.
            if (raw.isBlank()) {
                i++
                continue
            }
            val match = ulItemRegex.matchEntire(raw) ?: olItemRegex.matchEntire(raw)
            if (match == null) break
            val indent = match.groupValues[1].length
            if (indent < listIndent) break
            if (indent > listIndent) break
            val isOrdered = olItemRegex.matchEntire(raw) != null
            if (ordered != isOrdered) break

            // Null when there is no task box, true for x or X, false for a space; "- [ ] a" gives
            // false.
            val checked = match.groupValues[3].takeIf { it.isNotEmpty() }?.equals("x", ignoreCase = true)
            val content = match.groupValues[4]
            i++

            val continuation = mutableListOf<String>()
            // The item takes following lines indented deeper than listIndent. A blank line is kept
            // only when the next non-blank line is also deeper; otherwise the item ends there.
            while (i < end) {
                val cont = lines[i]
                if (cont.isBlank()) {
                    val peek = (i + 1 until end).firstOrNull { !lines[it].isBlank() }
                    if (peek != null && leadingSpaces(lines[peek]) > listIndent) {
                        continuation.add("")
                        i++
                        continue
                    }
                    break
                }
                val nestedMatch = ulItemRegex.matchEntire(cont) ?: olItemRegex.matchEntire(cont)
                if (nestedMatch != null) {
                    val nestedIndent = nestedMatch.groupValues[1].length
                    // An item at the same or lesser indent ends this item so the outer loop can
                    // read it as a sibling or stop.
                    if (nestedIndent <= listIndent) break
                    continuation.add(cont)
                    i++
                    continue
                }
                val contIndent = leadingSpaces(cont)
                if (contIndent > listIndent) {
                    continuation.add(cont)
                    i++
                    continue
                }
                break
            }

            // Continuation lines keep their indent and are parsed with minIndent listIndent + 1.
            // For "- a" followed by "  - b", the continuation "  - b" becomes a nested list at
            // indent 2. The item's first line is parsed only as inline text.
            val nestedBlocks = if (continuation.isNotEmpty()) {
                parseBlocks(continuation, 0, continuation.size, listIndent + 1).first
            } else {
                emptyList()
            }

            items.add(
                ListItem(
                    spans = parseInlines(content),
                    checked = checked,
                    children = nestedBlocks,
                ),
            )
        }

        return MarkdownBlock.ListBlock(ordered = ordered, items = items) to i
    }

    /**
     * Compares trimmed lines and returns false when no line follows index within end.
     */
    private fun looksLikeTable(lines: List<String>, index: Int, end: Int): Boolean {
        if (index + 1 >= end) return false
        val header = lines[index].trim()
        val sep = lines[index + 1].trim()
        return tableRowRegex.matches(header) && tableSepRegex.matches(sep)
    }

    /**
     * The header comes from the first line, and the separator at start + 1 is skipped, so its
     * alignment colons are not recorded. Rows are read until a line is not shaped "|...|". Rows
     * may differ in cell count, and none are padded.
     */
    private fun parseTable(lines: List<String>, start: Int, end: Int): Pair<MarkdownBlock.Table, Int> {
        val header = splitTableRow(lines[start])
        var i = start + 2
        val rows = mutableListOf<List<String>>()
        while (i < end) {
            val line = lines[i].trim()
            if (!tableRowRegex.matches(line)) break
            rows.add(splitTableRow(lines[i]))
            i++
        }
        return MarkdownBlock.Table(headers = header, rows = rows) to i
    }

    /**
     * Drops one leading pipe and one unescaped trailing pipe, then splits on unescaped pipes.
     * Escape pairs are copied through with their backslash so an escaped pipe stays in its cell,
     * and each cell is unescaped afterwards: "| a \| b | c |" gives ["a | b", "c"].
     */
    private fun splitTableRow(line: String): List<String> {
        var body = line.trim()
        if (body.startsWith("|")) body = body.substring(1)
        if (endsWithUnescapedPipe(body)) body = body.dropLast(1)
        val cells = mutableListOf<String>()
        val cell = StringBuilder()
        var i = 0
        while (i < body.length) {
            if (body[i] == '\\' && i + 1 < body.length && body[i + 1] in MARKDOWN_ESCAPABLE_CHARS) {
                cell.append('\\').append(body[i + 1])
                i += 2
                continue
            }
            if (body[i] == '|') {
                cells.add(unescapeMarkdownText(cell.toString().trim()))
                cell.clear()
                i++
                continue
            }
            cell.append(body[i])
            i++
        }
        cells.add(unescapeMarkdownText(cell.toString().trim()))
        return cells
    }

    /**
     * Counts the backslashes directly before the final pipe; an even count means the pipe is real.
     * "x\\|" gives true and "x\|" gives false.
     */
    private fun endsWithUnescapedPipe(body: String): Boolean {
        if (!body.endsWith("|")) return false
        var backslashes = 0
        var idx = body.length - 2
        while (idx >= 0 && body[idx] == '\\') {
            backslashes++
            idx--
        }
        return backslashes % 2 == 0
    }

    private fun leadingSpaces(line: String): Int {
        var count = 0
        while (count < line.length && line[count] == ' ') count++
        return count
    }

    /**
     * Returns spans only; the end index from parseInlineRun is always text.length.
     */
    fun parseInlines(text: String): List<InlineSpan> {
        return parseInlineRun(text, 0, text.length).first
    }

    /**
     * Scans left to right and tries escape, code, image, link, strike, bold-italic, bold and
     * italic in that order; the first one that finds its closer wins. An opener without a closer
     * falls through as a plain character. Because "***" is tried before "**" and "*", "***x***"
     * gives Bold(Italic(x)).
     */
    private fun parseInlineRun(text: String, start: Int, end: Int): Pair<List<InlineSpan>, Int> {
        val spans = mutableListOf<InlineSpan>()
        val plain = StringBuilder()
        var i = start

        // Adjacent plain characters build up into one Text span, which is flushed before each
        // styled span and at the end.
        fun flushPlain() {
            if (plain.isNotEmpty()) {
                spans.add(InlineSpan.Text(plain.toString()))
                plain.clear()
            }
        }

        while (i < end) {
            // The backslash is dropped and the character kept; a backslash before a non-escapable
            // character stays literal, so "\a" remains "\a".
            if (text[i] == '\\' && i + 1 < end && text[i + 1] in MARKDOWN_ESCAPABLE_CHARS) {
                plain.append(text[i + 1])
                i += 2
                continue
            }

            // Code content is taken raw, with no escape or emphasis processing, but an escaped
            // backtick does not close it. A lone backtick stays plain text.
            if (text[i] == '`') {
                val close = indexOfUnescaped(text, "`", i + 1, end)
                if (close != null) {
                    flushPlain()
                    spans.add(InlineSpan.Code(text.substring(i + 1, close)))
                    i = close + 1
                    continue
                }
            }

            // An inline image is kept as one Text span holding its raw Markdown source; only a
            // whole-paragraph image becomes a block.
            if (text.startsWith("![", i)) {
                val close = indexOfImageEnd(text, i, end)
                if (close != null) {
                    flushPlain()
                    spans.add(InlineSpan.Text(text.substring(i, close)))
                    i = close
                    continue
                }
            }

            if (text[i] == '[') {
                val link = parseLink(text, i, end)
                if (link != null) {
                    flushPlain()
                    spans.add(link.first)
                    i = link.second
                    continue
                }
            }

            if (text.startsWith("~~", i)) {
                val close = indexOfUnescaped(text, "~~", i + 2, end)
                if (close != null) {
                    flushPlain()
                    // Inner text is parsed recursively, so styles nest, such as "~~**a**~~" giving
                    // Strike(Bold(a)).
                    spans.add(InlineSpan.Strike(parseInlines(text.substring(i + 2, close))))
                    i = close + 2
                    continue
                }
            }

            if (text.startsWith("***", i)) {
                val close = indexOfUnescaped(text, "***", i + 3, end)
                if (close != null) {
                    flushPlain()
                    spans.add(
                        InlineSpan.Bold(
                            listOf(
                                InlineSpan.Italic(
                                    parseInlines(text.substring(i + 3, close)),
                                ),
                            ),
                        ),
                    )
                    i = close + 3
                    continue
                }
            }

            if (text.startsWith("**", i)) {
                val close = indexOfUnescaped(text, "**", i + 2, end)
                if (close != null) {
                    flushPlain()
                    spans.add(InlineSpan.Bold(parseInlines(text.substring(i + 2, close))))
                    i = close + 2
                    continue
                }
            }

            // A single asterisk opens italic only when it is not part of "**", and the closer must
            // not be followed by '*'. Underscores never mark emphasis here.
            if (text[i] == '*' && !(i + 1 < end && text[i + 1] == '*')) {
                val close = indexOfUnescaped(text, "*", i + 1, end)
                if (close != null && !(close + 1 < end && text[close + 1] == '*')) {
                    flushPlain()
                    spans.add(InlineSpan.Italic(parseInlines(text.substring(i + 1, close))))
                    i = close + 1
                    continue
                }
            }

            plain.append(text[i])
            i++
        }

        flushPlain()
        // Empty Text spans are removed, and the returned index is always end.
        return spans.filterNot { it is InlineSpan.Text && it.value.isEmpty() } to end
    }

    /**
     * Tracks bracket depth so "[a [b] c](u)" has the label "a [b] c", and escaped brackets are not
     * counted. "(" must follow the closing "]" directly. The URL runs to the first ')' not
     * preceded by a backslash and is trimmed, but its backslashes are kept. Returns the link and
     * the index just after ')'.
     */
    private fun parseLink(text: String, start: Int, end: Int): Pair<InlineSpan.Link, Int>? {
        if (start >= end || text[start] != '[') return null
        var depth = 1
        var i = start + 1
        val labelStart = i
        while (i < end) {
            if (text[i] == '\\' && i + 1 < end && text[i + 1] in MARKDOWN_ESCAPABLE_CHARS) {
                i += 2
                continue
            }
            when (text[i]) {
                '[' -> depth++
                ']' -> {
                    depth--
                    if (depth == 0) {
                        val labelEnd = i
                        if (i + 1 >= end || text[i + 1] != '(') return null
                        val urlStart = i + 2
                        var j = urlStart
                        while (j < end) {
                            if (text[j] == '\\' && j + 1 < end) {
                                j += 2
                                continue
                            }
                            if (text[j] == ')') {
                                val label = text.substring(labelStart, labelEnd)
                                val url = text.substring(urlStart, j).trim()
                                return InlineSpan.Link(parseInlines(label), url) to (j + 1)
                            }
                            j++
                        }
                        return null
                    }
                }
            }
            i++
        }
        return null
    }

    /**
     * Returns alt to url only when the whole chunk is one image, since ')' must be its last
     * character. The alt text stops at the first unescaped ']' with no bracket nesting, unlike
     * links. The alt is unescaped and the url is not.
     */
    private fun parseImage(chunk: String): Pair<String, String>? {
        if (!chunk.startsWith("![")) return null
        var i = 2
        val alt = StringBuilder()
        while (i < chunk.length) {
            when {
                chunk[i] == '\\' && i + 1 < chunk.length && chunk[i + 1] in MARKDOWN_ESCAPABLE_CHARS -> {
                    alt.append('\\').append(chunk[i + 1])
                    i += 2
                }
                chunk[i] == ']' -> break
                else -> {
                    alt.append(chunk[i])
                    i++
                }
            }
        }
        if (i >= chunk.length || chunk[i] != ']') return null
        if (i + 1 >= chunk.length || chunk[i + 1] != '(') return null
        val urlStart = i + 2
        var j = urlStart
        while (j < chunk.length) {
            if (chunk[j] == '\\' && j + 1 < chunk.length) {
                j += 2
                continue
            }
            if (chunk[j] == ')') {
                if (j + 1 != chunk.length) return null
                val url = chunk.substring(urlStart, j).trim()
                return unescapeMarkdownText(alt.toString().trim()) to url
            }
            j++
        }
        return null
    }

    /**
     * Follows the same scan as parseImage but returns the index just after ')' and allows text to
     * follow the image.
     */
    private fun indexOfImageEnd(text: String, start: Int, end: Int): Int? {
        if (start + 1 >= end || text[start] != '!' || text[start + 1] != '[') return null
        var i = start + 2
        while (i < end) {
            when {
                text[i] == '\\' && i + 1 < end && text[i + 1] in MARKDOWN_ESCAPABLE_CHARS -> i += 2
                text[i] == ']' -> break
                else -> i++
            }
        }
        if (i >= end || text[i] != ']') return null
        if (i + 1 >= end || text[i + 1] != '(') return null
        var j = i + 2
        while (j < end) {
            if (text[j] == '\\' && j + 1 < end) {
                j += 2
                continue
            }
            if (text[j] == ')') return j + 1
            j++
        }
        return null
    }

    /**
     * Steps over escape pairs so an escaped needle is not matched, and stops where the needle
     * would no longer fit before end. For "a\*b*", searching "*" from 0 skips "\*" and returns 4.
     */
    private fun indexOfUnescaped(text: String, needle: String, from: Int, end: Int): Int? {
        var i = from
        while (i <= end - needle.length) {
            when {
                text[i] == '\\' && i + 1 < end && text[i + 1] in MARKDOWN_ESCAPABLE_CHARS -> i += 2
                text.startsWith(needle, i) -> return i
                else -> i++
            }
        }
        return null
    }
}

/** Flattens an inline span (and its children) to its visible text. */
internal fun plainText(span: InlineSpan): String = when (span) {
    is InlineSpan.Text -> span.value
    is InlineSpan.Code -> span.value
    is InlineSpan.Link -> span.text
    is InlineSpan.Bold -> span.children.joinToString("") { plainText(it) }
    is InlineSpan.Italic -> span.children.joinToString("") { plainText(it) }
    is InlineSpan.Strike -> span.children.joinToString("") { plainText(it) }
}

/**
 * The same set drives both escaping and unescaping, so unescapeMarkdownText(escapeMarkdown(s))
 * returns s; for "a\b" the doubled backslash unescapes back to one.
 */
val MARKDOWN_ESCAPABLE_CHARS = setOf(
    '\\', '`', '*', '_', '~', '[', ']', '(', ')',
    '|', '#', '>', '-', '+', '.',
)

/**
 * Prefixes every character in the set with a backslash, so "1." becomes "1\.". The extra 8 in the
 * buffer size is only a capacity hint.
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

/**
 * Returns the input itself when it has no backslash. A trailing lone backslash or one before a
 * character outside the set is kept as-is.
 */
internal fun unescapeMarkdownText(text: String): String {
    if (text.isEmpty() || '\\' !in text) return text
    return buildString(text.length) {
        var i = 0
        while (i < text.length) {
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
