/*
 * Encodes a UUID as its canonical string under a primitive string descriptor named "UUID".
 * RecordingIdSerializer and StreamIdSerializer reuse this descriptor and its decoding.
 */
package co.torvavel.util

import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object UUIDSerializer : KSerializer<UUID> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("UUID", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: UUID) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): UUID {
        // UUID.fromString throws IllegalArgumentException on malformed text, so bad input fails
        // decoding.
        return UUID.fromString(decoder.decodeString())
    }
}
