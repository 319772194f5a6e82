package ru.prilalix.stubs.host

import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * What a device does when it starts the app's process, before the first activity: it creates the content providers
 * of the manifest. Robolectric, the app's host here, creates none, so this creates androidx.startup's
 * InitializationProvider, which sets up WorkManager as it does on a device.
 */
object AppProcess {
    fun start() {
        // A device starts each process with fresh statics; Robolectric keeps the JVM's from one test to the next, so
        // the last start's androidx.startup and WorkManager instances are dropped first.
        forget(AppInitializer::class.java, "sInstance")
        forget(WorkManagerImpl::class.java, "sDelegatedInstance", "sDefaultInstance")
        // Getting the application creates it, so its onCreate runs before the provider's, unlike a
        // device, where providers are created first.
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    private fun forget(type: Class<*>, vararg statics: String) =
        statics.forEach { type.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
}
