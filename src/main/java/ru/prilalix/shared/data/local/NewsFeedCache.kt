package ru.prilalix.shared.data.local

interface NewsFeedCache {
    /**
     * A null result means no snapshot was loaded; callers must handle that.
     */
    fun load(): NewsFeedCacheSnapshot?

    fun save(snapshot: NewsFeedCacheSnapshot)
}
