/*
 * Builds the activation store from the global application context and fails with an error if that
 * context is not set yet.
 */
package ru.prilalix.shared.data.local

import ru.prilalix.shared.di.AndroidPlatformInfo

fun createFanSecretActivationStore(installationId: () -> String?): FanSecretActivationStore {
    val context = AndroidPlatformInfo.applicationContext
        ?: error("AndroidPlatformInfo.applicationContext is not set")
    return AndroidFanSecretActivationStore(context, installationId)
}
