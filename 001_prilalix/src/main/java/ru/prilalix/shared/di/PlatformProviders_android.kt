package ru.prilalix.shared.di

import ru.prilalix.shared.data.remote.backend.PushPlatform

internal actual fun platformPushTarget(): PushPlatform = PushPlatform.ANDROID

/**
 * Null until AndroidPlatformInfo.installationId is assigned; read fresh on every call.
 */
internal actual fun installationIdProvider(): String? = AndroidPlatformInfo.installationId

internal actual fun appVersionProvider(): String? = AndroidPlatformInfo.appVersion
