/*
 * Device platforms, serialized by kotlinx.serialization under their constant names.
 */
package ru.prilalix.shared.data.remote.backend

import kotlinx.serialization.Serializable

@Serializable
enum class PushPlatform {
    ANDROID,
    IOS,
}
