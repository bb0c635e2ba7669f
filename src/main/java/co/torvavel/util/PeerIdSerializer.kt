/*
 * Encodes a ParticipantId as its UUID's string and reuses UUIDSerializer's descriptor and decoder,
 * so participants appear as plain UUID strings in serialized data.
 */
package co.torvavel.util

import co.torvavel.model.ParticipantId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object PeerIdSerializer : KSerializer<ParticipantId> {
  override val descriptor = UUIDSerializer.descriptor

  override fun serialize(encoder: Encoder, value: ParticipantId) {
    encoder.encodeString(value.uuid.toString())
  }

  override fun deserialize(decoder: Decoder): ParticipantId {
    return ParticipantId(decoder.decodeSerializableValue(UUIDSerializer))
  }
}
