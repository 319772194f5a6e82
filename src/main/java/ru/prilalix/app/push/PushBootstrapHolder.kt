/*
 * Declares the push set-up hook and fixes it to the FCM implementation; callers reach it through
 * PushBootstrapHolder.bootstrap.
 */
package ru.prilalix.app.push

import android.app.Application

/** Binds the push provider of the build flavour to AndroidPushBridge. */
interface PushBootstrap {
    fun configure(application: Application)
}

/** This is the "google" flavour (BuildConfig.PUSH_PROVIDER = FCM). */
object PushBootstrapHolder {
    val bootstrap: PushBootstrap = FcmPushBootstrap
}
