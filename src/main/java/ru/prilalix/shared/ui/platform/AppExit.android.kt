/*
 * Reports that exit confirmation is available on Android, and exits by finishing the attached
 * activity if there is one.
 */
package ru.prilalix.shared.ui.platform

import ru.prilalix.shared.di.AndroidPlatformInfo

fun isAppExitConfirmationSupported(): Boolean = true

/**
 * Does nothing when no activity is attached or it is already finishing.
 */
fun exitApp() {
    val activity = AndroidPlatformInfo.activity ?: return
    if (!activity.isFinishing) {
        activity.finish()
    }
}
