/*
 * Application startup records the context, install id, version and store channel in
 * AndroidPlatformInfo, then starts Koin with the shared module. It then creates notification
 * channels, configures the push bootstrap, initializes the injected push platform service and
 * finally builds the PushTokenManager that MainActivity uses for registration.
 */
package ru.prilalix.app

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.startKoin
import ru.prilalix.app.push.InstallIdentity
import ru.prilalix.app.push.PushBootstrapHolder
import ru.prilalix.app.push.PushNotificationChannels
import ru.prilalix.shared.di.AndroidPlatformInfo
import ru.prilalix.shared.di.sharedModule
import ru.prilalix.shared.push.PushPlatformService
import ru.prilalix.shared.push.PushTokenManager

/**
 * Koin's inject() is lazy, so pushPlatformService is only resolved at its first use after
 * startKoin below.
 */
class LeningradetsApp : Application(), KoinComponent {
    private val pushPlatformService: PushPlatformService by inject()
    /**
     * Set at the end of onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var pushTokenManager: PushTokenManager
        private set

    override fun onCreate() {
        super.onCreate()
        // These are filled before startKoin, so the values are already set when any Koin
        // definition is first created.
        AndroidPlatformInfo.applicationContext = applicationContext
        AndroidPlatformInfo.installationId = InstallIdentity.getOrCreate(this)
        AndroidPlatformInfo.appVersion = BuildConfig.VERSION_NAME
        AndroidPlatformInfo.storeChannel = BuildConfig.STORE_CHANNEL
        startKoin {
            androidContext(this@LeningradetsApp)
            modules(sharedModule)
        }
        PushNotificationChannels.ensureCreated(this)
        PushBootstrapHolder.bootstrap.configure(this)
        // This is the first read of the lazy property, so it must stay after startKoin, which is
        // what makes the lookup resolvable.
        pushPlatformService.initialize()
        pushTokenManager = PushTokenManager()
    }
}
