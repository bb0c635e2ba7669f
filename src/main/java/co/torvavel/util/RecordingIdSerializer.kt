/*
 * Serializes a RecordingId as the string form of its wrapped UUID and reuses UUIDSerializer's
 * descriptor, so it has the same wire shape as a bare UUID; decoding parses through UUIDSerializer
 * and then wraps the result.
 */
package co.torvavel.util

import co.torvavel.model.recording.RecordingId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object RecordingIdSerializer : KSerializer<RecordingId> {
    override val descriptor: SerialDescriptor =
        UUIDSerializer.descriptor

    override fun serialize(encoder: Encoder, value: RecordingId) {
        encoder.encodeString(value.id.toString())
    }

    override fun deserialize(decoder: Decoder): RecordingId =
        RecordingId(decoder.decodeSerializableValue(UUIDSerializer))
}
