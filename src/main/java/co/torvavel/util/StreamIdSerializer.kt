/*
 * Serializes a StreamId as the string form of its wrapped UUID and reuses UUIDSerializer's
 * descriptor for the same wire shape; decoding parses through UUIDSerializer and then wraps the
 * result.
 */
package co.torvavel.util

import co.torvavel.model.streaming.StreamId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object StreamIdSerializer : KSerializer<StreamId> {
    override val descriptor: SerialDescriptor =
        UUIDSerializer.descriptor

    override fun serialize(encoder: Encoder, value: StreamId) {
        encoder.encodeString(value.id.toString())
    }

    override fun deserialize(decoder: Decoder): StreamId =
        StreamId(decoder.decodeSerializableValue(UUIDSerializer))
}
