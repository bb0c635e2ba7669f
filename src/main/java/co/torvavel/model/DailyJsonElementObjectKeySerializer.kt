/*
 * Reads and writes map keys as plain strings, unchanged. The Object serializer uses it for the
 * keys of its map.
 */
package co.torvavel.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DailyJsonElementObjectKeySerializer : KSerializer<String> {
    /**
     * The STRING kind makes this a primitive key, which JSON formats accept for map keys.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("DailyJsonElement.Object.Key", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: String) {
        encoder.encodeString(value)
    }

    override fun deserialize(decoder: Decoder): String = decoder.decodeString()
}
