/*
 * Push delivery services a device token can belong to, serialized by name.
 */
package ru.prilalix.shared.data.remote.backend

import kotlinx.serialization.Serializable

@Serializable
enum class PushProvider {
    FCM,
    RUSTORE,
    APNS,
}
