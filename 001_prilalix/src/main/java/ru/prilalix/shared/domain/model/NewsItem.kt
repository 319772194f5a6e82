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
