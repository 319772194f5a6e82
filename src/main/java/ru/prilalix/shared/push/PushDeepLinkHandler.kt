package ru.prilalix.shared.push

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Holds the news id from the latest news deep link until it is consumed. */
object PushDeepLinkHandler {

    private val _pendingNewsId = MutableStateFlow<String?>(null)
    val pendingNewsId: StateFlow<String?> = _pendingNewsId.asStateFlow()

    /** Queues the news id of [uri]; other links are ignored. */
    fun handleDeepLink(uri: String) {
        val id = parseNewsId(uri) ?: return
        // A new id replaces any unconsumed one; only the latest is kept.
        _pendingNewsId.value = id
    }

    /**
     * Returns the pending id once and clears it; later calls return null until another link
     * arrives.
     */
    fun consume(): String? {
        val value = _pendingNewsId.value
        _pendingNewsId.value = null
        return value
    }

    fun parseNewsId(uri: String): String? {
        val trimmed = uri.trim()
        if (!trimmed.startsWith("${PushConstants.SCHEME}://${PushConstants.NEWS_HOST}/")) return null
        return trimmed
            .removePrefix("${PushConstants.SCHEME}://${PushConstants.NEWS_HOST}/")
            .substringBefore('?')
            .substringBefore('#')
            .takeIf { it.isNotBlank() }
    }
}
