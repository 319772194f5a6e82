/*
 * Pairs a nullable value with a cache flag; the companion factories build fresh, cached or missing
 * results.
 */
package ru.prilalix.shared.domain.model

data class ContentResult<T>(
    val value: T?,
    val isFromCache: Boolean,
) {
    /**
     * Needs both a non-null value and the cache flag, so missing() is never stale.
     */
    val isStale: Boolean
        get() = value != null && isFromCache

    companion object {
        fun <T> fresh(value: T) = ContentResult(value = value, isFromCache = false)

        fun <T> cached(value: T) = ContentResult(value = value, isFromCache = true)

        fun <T> missing() = ContentResult<T>(value = null, isFromCache = false)
    }
}
