package ru.prilalix.shared.domain.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Лояльный сериализатор [NewsCategory].
 *
 * Ищет константу enum'а по имени без учёта регистра; неизвестное значение
 * не приводит к ошибке, а превращается в `CLUB`.
 */
object LenientNewsCategorySerializer : KSerializer<NewsCategory> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("NewsCategory", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): NewsCategory {
        val raw = decoder.decodeString()
        // Case is ignored, so "club" and "Club" decode to the same constant.
        return NewsCategory.entries
            .firstOrNull { it.name.equals(raw, ignoreCase = true) }
            ?: NewsCategory.CLUB
    }

    override fun serialize(encoder: Encoder, value: NewsCategory) {
        // Writes the exact constant name, so unknown input that was decoded to CLUB is re-encoded
        // as CLUB, not as the original string.
        encoder.encodeString(value.name)
    }
}
