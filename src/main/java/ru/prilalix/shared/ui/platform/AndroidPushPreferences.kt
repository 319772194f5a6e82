/*
 * Stores the news-notification switch in a private SharedPreferences file; a read with nothing
 * stored returns true, and a write updates memory immediately while saving to disk in the
 * background.
 */
package ru.prilalix.shared.ui.platform

import android.content.Context
import android.content.SharedPreferences

private class AndroidPushPreferences(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var newsNotificationsEnabled: Boolean
        get() = prefs.getBoolean(KEY_NEWS, true)
        set(value) = prefs.edit().putBoolean(KEY_NEWS, value).apply()

    private companion object {
        const val PREFS_NAME = "push_preferences"
        const val KEY_NEWS = "news_notifications"
    }
}
