/*
 * Serializable stored form of the news feed cache; the fields after items default to null, so JSON
 * that lacks them still decodes.
 */
package ru.prilalix.shared.data.local

import kotlin.time.Instant
import kotlinx.serialization.Serializable
import ru.prilalix.shared.domain.model.NewsItem

@Serializable
internal data class NewsFeedCachePayload(
  val items: List<NewsItem>,
  val offset: Int? = null,
  val hasMore: Boolean? = null,
  val watermark: Instant? = null,
  val savedAt: Instant? = null,
)
