/*
 * Stores the news-notification opt-in as one boolean in private SharedPreferences, reading true
 * when nothing has been saved yet.
 */
package ru.prilalix.app

import android.content.Context

class PushPreferences(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var newsNotificationsEnabled: Boolean
        get() = prefs.getBoolean(KEY_NEWS, true)
        set(value) = prefs.edit().putBoolean(KEY_NEWS, value).apply()

    private companion object {
        const val PREFS_NAME = "push_preferences"
        const val KEY_NEWS = "news_notifications"
    }
}
