/*
 * Base for Robolectric tests that drive the real MainActivity against a local HTTP backend. Before
 * each test a BackendStub is started and its address put in the leningradets.apiBaseUrl system
 * property. Tests then read app or call launch, and both of those come after that property is set.
 * After each test the activity is torn down, Koin is stopped if running, and the backend is
 * stopped, in that order.
 */
package ru.prilalix.testing

import android.app.Application
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import ru.prilalix.app.MainActivity
import ru.prilalix.stubs.backend.BackendStub
import ru.prilalix.stubs.host.AppProcess
import ru.prilalix.stubs.host.ScreenDriver

/**
 * Runs the real app (LeningradetsApp with its Koin module, MainActivity) against the backend stand-in on 127.0.0.1.
 * The application is created lazily, after the stand-in is up and the address setting points at it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
abstract class AppTestCase {
    /**
     * Assigned in startBackend before every test, so it may be read only from test bodies or later
     * hooks.
     */
    lateinit var backend: BackendStub

    /**
     * Under lazy loading, the first read creates the application.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = BackendStub().start()
        // Must precede the first creation of the application, which happens on the first read of
        // app or in launch.
        System.setProperty("leningradets.apiBaseUrl", backend.baseUrl)
    }

    /**
     * Stays null unless launch ran, so teardown skips tests that never opened the screen.
     */
    private var activity: ActivityController<MainActivity>? = null

    /**
     * Lets the app's pending main-thread work finish and destroys the activity before the next test: Compose's
     * global snapshot manager is static, and a dispatch dropped with the looper would stall the next test's UI.
     */
    @After
    fun stopBackend() {
        ScreenDriver.idle(300)
        activity?.pause()?.stop()?.destroy()
        ScreenDriver.idle(300)
        // Stops Koin only when a context exists, leaving the next test's application free to start
        // its own.
        if (GlobalContext.getOrNull() != null) stopKoin()
        backend.stop()
    }

    /** Starts the app's process and MainActivity as the launcher would and waits until [ready] shows on screen. */
    fun launch(ready: String? = null): ActivityController<MainActivity> {
        AppProcess.start()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { activity = it }
        // When ready is null there is no wait; otherwise a timeout fails with the texts then on
        // screen.
        if (ready != null) check(ScreenDriver.waitUntil { ScreenDriver.hasText(ready) }) { "\"$ready\" never showed: ${ScreenDriver.texts()}" }
        return controller
    }

    /** Koin's instance of [T], as the app's own code gets it. */
    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
}
