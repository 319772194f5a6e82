/*
 * kotlinx.serialization serializer that writes an Instant as its toString text and reads it back
 * with Instant.parse, so the value travels as a plain string.
 */
package ru.prilalix.shared.data.remote.backend

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.time.Instant

/** [Instant] as ISO-8601 text, e.g. `2025-03-01T16:00:00Z`. */
object InstantIsoSerializer : KSerializer<Instant> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ru.prilalix.shared.InstantIso", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Instant) {
        encoder.encodeString(value.toString())
    }

    /**
     * Text that Instant.parse rejects throws, which fails the whole decode.
     */
    override fun deserialize(decoder: Decoder): Instant = Instant.parse(decoder.decodeString())
}
