/*
 * Cache contents for callers, where offset and hasMore are required while watermark and savedAt
 * may be null.
 */
package ru.prilalix.shared.data.local

import kotlin.time.Instant
import ru.prilalix.shared.domain.model.NewsItem

data class NewsFeedCacheSnapshot(
  val items: List<NewsItem>,
  val offset: Int,
  val hasMore: Boolean,
  val watermark: Instant?,
  val savedAt: Instant?,
)
