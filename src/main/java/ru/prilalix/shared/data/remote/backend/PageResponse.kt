package ru.prilalix.shared.data.remote.backend

import kotlinx.serialization.Serializable

/** Generic backend page response: `{ items, offset, limit, hasMore }`. */
@Serializable
data class PageResponse<T>(
    val items: List<T>,
    val offset: Int,
    val limit: Int,
    val hasMore: Boolean,
)
