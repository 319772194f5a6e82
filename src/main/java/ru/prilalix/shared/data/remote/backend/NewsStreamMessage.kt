/*
 * A serializable message with a type string and an optional NewsItem that defaults to null when
 * absent.
 */
package ru.prilalix.shared.data.remote.backend

import kotlinx.serialization.Serializable
import ru.prilalix.shared.domain.model.NewsItem

@Serializable
data class NewsStreamMessage(
    val type: String,
    val item: NewsItem? = null,
) {
    /**
     * Known type values; because type is a plain String, other values still decode.
     */
    companion object {
        const val TYPE_NEWS_ITEM = "news_item"
        const val TYPE_FEED_UPDATED = "feed_updated"
    }
}
