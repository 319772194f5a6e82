package ru.prilalix.shared.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.prilalix.shared.ui.navigation.MainTab

/** Хранит ожидающую навигацию по вкладкам для входящих URI (push/deeplink). */
object TabNavigationHandler {
    private val _pendingTab = MutableStateFlow<MainTab?>(null)
    val pendingTab: StateFlow<MainTab?> = _pendingTab.asStateFlow()

    fun navigateTo(tab: MainTab) {
        _pendingTab.value = tab
    }

    /**
     * Reading clears the slot, so each request is delivered once; a second call with no navigateTo
     * in between returns null.
     */
    fun consume(): MainTab? {
        val tab = _pendingTab.value
        _pendingTab.value = null
        return tab
    }

    fun parseTabDeepLink(uri: String): MainTab? {
        if (!uri.trim().startsWith("leningradets://tab/")) return null
        return parseTabSlug(
            uri.trim().removePrefix("leningradets://tab/")
                .substringBefore('?')
                .substringBefore('#')
        )
    }

    /** Сопоставляет короткий slug вкладки с [MainTab]. */
    fun parseTabSlug(slug: String): MainTab? = when (slug.trim()) {
        "more" -> MainTab.PROFILE
        "news" -> MainTab.NEWS
        "squad" -> MainTab.SQUAD
        "matches" -> MainTab.MATCHES
        else -> null
    }
}
