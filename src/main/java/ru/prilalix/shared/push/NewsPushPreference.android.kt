/*
 * Decides whether news pushes should be registered on Android. It combines the stored preference
 * in the push_preferences file with the notification permission.
 */
package ru.prilalix.shared.push

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import ru.prilalix.shared.di.AndroidPlatformInfo

fun isNewsNotificationsEnabled(): Boolean {
    // No application context yet reads as disabled.
    val context = AndroidPlatformInfo.applicationContext ?: return false
    val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    // A missing key defaults to on, so new installs start opted in.
    val preferenceEnabled = prefs.getBoolean(NEWS_NOTIFICATIONS_PREFS_KEY, true)
    // Below Android 13 there is no runtime notification permission, so it counts as granted.
    val permissionGranted =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    // Both must hold. For example, preference on but permission denied on Android 13 or later
    // gives false.
    return isPushRegistrationEnabled(preferenceEnabled, permissionGranted)
}

/**
 * Reads and writes of the news preference must use this same file name, or they end up in
 * different files.
 */
private const val PREFS_NAME = "push_preferences"
