/*
 * Android providers for the shared layer. The push platform is fixed to ANDROID, and the app
 * version is read from AndroidPlatformInfo on each call.
 */
package ru.prilalix.shared.di

import ru.prilalix.shared.data.remote.backend.PushPlatform

internal fun platformPushTarget(): PushPlatform = PushPlatform.ANDROID

/**
 * Null until AndroidPlatformInfo.installationId is assigned; read fresh on every call.
 */
internal fun installationIdProvider(): String? = AndroidPlatformInfo.installationId

internal fun appVersionProvider(): String? = AndroidPlatformInfo.appVersion
