package ru.prilalix.shared.push

/** News push payload. */
data class NewsPushPayload(
    val title: String,
    val body: String,
    val imageUrl: String? = null,
    val deepLink: String? = null,
    val newsId: String? = null,
) {
    fun resolvedDeepLink(): String {
        deepLink?.takeIf { it.isNotBlank() }?.let { return it }
        newsId?.takeIf { it.isNotBlank() }?.let { return PushConstants.newsDeepLink(it) }
        // An empty string means no link; notificationId skips it and falls back to the title.
        return ""
    }

    /** Notification id derived from the news id, else the deep link, else the title. */
    fun notificationId(): Int =
        (newsId?.takeIf { it.isNotBlank() } ?: resolvedDeepLink().takeIf { it.isNotBlank() } ?: title).hashCode()

    companion object {
        /**
         * Builds a payload from push [data]; [fallbackTitle] and [fallbackBody] are used when
         * [data] has no non-blank title or body. Returns null when no title is available.
         */
        fun fromData(
            data: Map<String, String>,
            fallbackTitle: String? = null,
            fallbackBody: String? = null,
        ): NewsPushPayload? {
            // A blank data title falls back to fallbackTitle; if both are blank, no payload is
            // built.
            val title =
                data[PushConstants.DATA_TITLE].orEmpty().ifBlank { null }
                    ?: fallbackTitle.orEmpty().ifBlank { null }
                    ?: return null
            // The body never blocks the payload; if both are blank, the body is empty.
            val body =
                data[PushConstants.DATA_BODY].orEmpty().ifBlank { null }
                    ?: fallbackBody.orEmpty().ifBlank { null }
                    ?: ""
            // Optional fields are kept only when non-blank, so null means absent.
            return NewsPushPayload(
                title = title,
                body = body,
                imageUrl = data[PushConstants.DATA_IMAGE_URL]?.takeIf { it.isNotBlank() },
                deepLink = data[PushConstants.DATA_DEEP_LINK]?.takeIf { it.isNotBlank() },
                newsId = data[PushConstants.DATA_NEWS_ID]?.takeIf { it.isNotBlank() },
            )
        }
    }
}
