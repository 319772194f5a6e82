/*
 * Logs push failures at warning level under the "Push" tag, with the stack trace when a throwable
 * is given.
 */
package ru.prilalix.shared.push

import android.util.Log

fun logPushWarning(message: String, throwable: Throwable?) {
    Log.w("Push", message, throwable)
}
