/*
 * Provides one shared Json instance that writes default values and serializes contextual Instant
 * fields with InstantIsoSerializer.
 */
package ru.prilalix.shared.data.remote.backend

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlin.time.Instant

/** Общий Json-конфиг: один на всё приложение. */
object AppJson {
    val json: Json = Json {
        // Response fields that the model classes lack are skipped instead of making decoding fail.
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
        serializersModule = SerializersModule {
            contextual(Instant::class, InstantIsoSerializer)
        }
    }
}
