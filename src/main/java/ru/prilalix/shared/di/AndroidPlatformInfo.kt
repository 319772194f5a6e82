/*
 * Process-wide singleton of mutable Android values; all start null, so readers must handle unset
 * ones.
 */
package ru.prilalix.shared.di

import android.app.Activity
import android.content.Context

/**
 * Android-специфичные значения, недоступные через commonMain.
 */
object AndroidPlatformInfo {
    var applicationContext: Context? = null
    var activity: Activity? = null
    var installationId: String? = null
    var appVersion: String? = null
    var storeChannel: String? = null
    /**
     * Invoked with a callback that receives the permission outcome as a Boolean.
     */
    var requestPostNotificationsPermission: (((Boolean) -> Unit) -> Unit)? = null
}
