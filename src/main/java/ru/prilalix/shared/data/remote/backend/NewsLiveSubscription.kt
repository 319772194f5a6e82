/*
 * Declares a contract for a live subscription controlled by start and stop calls.
 */
package ru.prilalix.shared.data.remote.backend

interface NewsLiveSubscription {
    fun start()

    fun stop()
}
