package ru.prilalix.shared.domain.model

import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class NewsItem(
    val id: String,
    val title: String,
    val summary: String,
    val imageUrl: String?,
    @Contextual val publishedAt: Instant,
    val source: String,
    @Serializable(with = LenientNewsCategorySerializer::class)
    val category: NewsCategory,
    /** Stable source key. */
    val sourceKey: String? = null,
    val videoUrl: String? = null,
    /** Полный текст статьи, если доступен. */
    val body: String? = null,
    /** Формат body: markdown/md или другой (например HTML). */
    val contentFormat: String? = null,
    /** Короткий текст для превью в ленте. */
    val teaser: String? = null,
) {
    /** Текст для карточки в общей ленте: тизер, иначе title для markdown или summary. */
    fun feedPreviewText(): String =
        teaser?.takeIf { it.isNotBlank() }
            ?: if (isMarkdownContent) title else summary

    /**
     * Null for a blank or non-markdown body.
     */
    fun markdownBodyOrNull(): String? =
        body?.takeIf { it.isNotBlank() && isMarkdownContent }

    val isMarkdownContent: Boolean
        get() {
            // Trimmed and lowercased, so " MD " still matches.
            val fmt = contentFormat?.trim()?.lowercase()
            if (fmt == "markdown" || fmt == "md") return true
            // An explicit non-empty format other than markdown/md wins, so the body is never
            // inspected.
            if (fmt != null && fmt.isNotEmpty()) return false // html и т.п.
            val markdownBody = body?.takeIf { it.isNotBlank() } ?: return false
            // With no format, any teaser marks the body as markdown; only otherwise is the body
            // text itself checked.
            return teaser != null || looksLikeMarkdownBody(markdownBody)
        }
}

/**
 * Эвристика: похож ли текст на markdown.
 * Просматриваем до 48 первых строк (без ведущих пробелов):
 * - сразу `true` дают блок кода (тройные обратные кавычки), картинка `![`
 *   и заголовок `# ` / `##`;
 * - маркером считаются цитата `>`, пункты списка `- ` / `* ` / `+ `,
 *   зачёркивание `~~` в начале строки, `**` в любом месте строки
 *   и нумерованный пункт вида `1. `.
 *
 * Текст считается markdown, когда набралось два маркера.
 */
fun looksLikeMarkdownBody(text: String): Boolean {
    var marks = 0
    for (line in text.lineSequence().take(48)) {
        val st = line.trimStart()
        if (st.startsWith("```")) return true
        if (st.startsWith("![")) return true
        // A bare "#" or a hashtag like "#news" is no heading.
        if (st.startsWith("#") && st.length > 1 && (st[1] == '#' || st[1].isWhitespace())) return true
        // Each line adds at most one mark, so "- **x**" counts once.
        if (st.startsWith(">") || st.startsWith("- ") || st.startsWith("* ") || st.startsWith("+ ") || st.startsWith("~~")) marks += 1
        else if (st.contains("**")) marks += 1
        else if (st.length >= 3 && st[0].isDigit()) {
            // Prefix before the first ". " must be all digits: "12. Goal" counts, "3.5. x"
            // doesn't.
            val dotIdx = st.indexOf(". ")
            if (dotIdx > 0 && st.substring(0, dotIdx).all { it.isDigit() }) marks += 1
        }
        if (marks >= 2) return true
    }
    return false
}
