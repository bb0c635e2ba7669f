/*
 * Writes and reads the Null singleton as a literal null, and rejects any other value while
 * decoding.
 */
package co.torvavel.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DailyJsonElementNullSerializer : KSerializer<DailyJsonElement.Null> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("DailyJsonElement.Null", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: DailyJsonElement.Null) {
        encoder.encodeNull()
    }

    override fun deserialize(decoder: Decoder): DailyJsonElement.Null {
        // decodeNotNullMark returns true when the next value is not null. Because &&
        // short-circuits, the throw runs only then, so input such as "x" or 0 fails here.
        decoder.decodeNotNullMark() && throw RuntimeException("Expecting 'null'")
        // Takes the null off the input once the check has passed.
        decoder.decodeNull()
        return DailyJsonElement.Null
    }
}
