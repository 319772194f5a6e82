/*
 * Checks NewsMarkdownParser on whole documents and on single lines of inline text. parse turns the
 * text into a list of MarkdownBlock values, and parseInlines turns a line into nested InlineSpan
 * values. The expected values are built from the same types, so each assertion compares the whole
 * tree at once.
 */
package ru.prilalix.shared.ui.news

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.prilalix.shared.ui.news.InlineSpan.Bold
import ru.prilalix.shared.ui.news.InlineSpan.Code
import ru.prilalix.shared.ui.news.InlineSpan.Italic
import ru.prilalix.shared.ui.news.InlineSpan.Link
import ru.prilalix.shared.ui.news.InlineSpan.Strike
import ru.prilalix.shared.ui.news.InlineSpan.Text
import ru.prilalix.shared.ui.news.MarkdownBlock.ListBlock

class NewsMarkdownParserTest {
    @Test
    fun blocksOfEachKind() {
        // The lines are joined with CRLF, so parse must treat "\r\n" as a line break. The
        // backslash-escaped asterisks in the heading must come out as plain asterisks, not
        // emphasis.
        val markdown = listOf(
            "# Заголовок \\*1\\*", "",
            "Текст **жирный** и [ссылка](https://x.ru/a).", "",
            "![Фото](https://x.ru/p.png)", "",
            "[Смотреть видео](https://x.ru/v)", "",
            "[Аудио](https://x.ru/a.mp3)", "",
            "> цитата", "",
            "---", "",
            "```kotlin", "val a = 1", "```", "",
            "| A | B\\|C |", "|---|---|", "| 1 | 2 |",
        ).joinToString("\r\n")
        // A line holding only an image becomes an Image block with the URL first and the alt text
        // second. In these cases a line holding only a link becomes a Video or Audio block instead
        // of a paragraph. The escaped pipe stays inside its table cell, and the dashed separator
        // row yields no data row.
        assertEquals(
            listOf(
                MarkdownBlock.Heading(1, "Заголовок *1*"),
                MarkdownBlock.Paragraph(listOf(Text("Текст "), Bold(listOf(Text("жирный"))), Text(" и "), Link(listOf(Text("ссылка")), "https://x.ru/a"), Text("."))),
                MarkdownBlock.Image("https://x.ru/p.png", "Фото"),
                MarkdownBlock.Video("https://x.ru/v", "Смотреть видео"),
                MarkdownBlock.Audio("https://x.ru/a.mp3", "Аудио"),
                MarkdownBlock.BlockQuote(listOf(MarkdownBlock.Paragraph(listOf(Text("цитата"))))),
                MarkdownBlock.HorizontalRule,
                MarkdownBlock.CodeBlock("kotlin", "val a = 1"),
                MarkdownBlock.Table(listOf("A", "B|C"), listOf(listOf("1", "2"))),
            ),
            NewsMarkdownParser.parse(markdown),
        )
    }

    @Test
    fun listsNestByIndentAndKeepCheckboxes() {
        // Two spaces of indent put the numbered items under the item above as its children. "[x]"
        // and "[ ]" set checked, while a plain item keeps the default. After the blank line, "1."
        // starts a separate ordered list.
        val markdown = "- [x] готово\n- [ ] ждёт\n  1. первый\n  2. второй\n- третий\n\n1. один"
        assertEquals(
            listOf(
                ListBlock(
                    false,
                    listOf(
                        ListItem(listOf(Text("готово")), checked = true),
                        ListItem(
                            listOf(Text("ждёт")),
                            checked = false,
                            children = listOf(ListBlock(true, listOf(ListItem(listOf(Text("первый"))), ListItem(listOf(Text("второй")))))),
                        ),
                        ListItem(listOf(Text("третий"))),
                    ),
                ),
                ListBlock(true, listOf(ListItem(listOf(Text("один"))))),
            ),
            NewsMarkdownParser.parse(markdown),
        )
    }

    @Test
    fun inlineMarkupAndEscapes() {
        assertEquals(
            listOf(Bold(listOf(Italic(listOf(Text("оба"))))), Text(" и "), Italic(listOf(Text("курсив"))), Text(" и "), Strike(listOf(Text("нет")))),
            NewsMarkdownParser.parseInlines("***оба*** и *курсив* и ~~нет~~"),
        )
        // A backslash is dropped and the asterisk after it stays literal; inside backticks, markup
        // is not parsed, so the asterisks stay in the Code span.
        assertEquals(listOf(Text("*не курсив* и "), Code("код *x*")), NewsMarkdownParser.parseInlines("\\*не курсив\\* и `код *x*`"))
        // A backtick with no closing partner is kept as ordinary text, the backtick included.
        assertEquals(listOf(Text("незакрытый `бэктик")), NewsMarkdownParser.parseInlines("незакрытый `бэктик"))
        // Nested brackets stay in the label; an inline image is left as its text.
        assertEquals(
            listOf(Link(listOf(Text("a [b] c")), "u"), Text(" "), Text("![alt](p.png)")),
            NewsMarkdownParser.parseInlines("[a [b] c](u) ![alt](p.png)"),
        )
    }
}
