package ru.prilalix.shared.push

/**
 * Stored choices under an old key are not read if this changes.
 */
const val NEWS_NOTIFICATIONS_PREFS_KEY: String = "news_notifications"

/**
 * Push registration is enabled only when the user preference is on and
 * [permissionGranted] is true.
 */
fun isPushRegistrationEnabled(
    preferenceEnabled: Boolean,
    permissionGranted: Boolean,
): Boolean = preferenceEnabled && permissionGranted
