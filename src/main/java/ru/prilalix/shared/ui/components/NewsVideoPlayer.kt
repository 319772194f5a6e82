/*
 * Validates a link as an http or https video URL.
 */
package ru.prilalix.shared.ui.components

/**
 * Surrounding whitespace rejects the link instead of being trimmed.
 */
fun isPlayableVideoUrl(url: String?): Boolean =
    !url.isNullOrBlank() &&
        url == url.trim() &&
        (url.startsWith("https://", ignoreCase = true) || url.startsWith("http://", ignoreCase = true))
