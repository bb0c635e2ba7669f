/*
 * Converts a CustomTrackName to and from a bare string for kotlinx.serialization, writing only its
 * name and wrapping any decoded string as is.
 */
package co.torvavel.util

import co.torvavel.model.customtrack.CustomTrackName
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object CustomTrackNameSerializer : KSerializer<CustomTrackName> {
  /**
   * Declared as a primitive STRING kind, so formats encode the value as a plain string, not an
   * object.
   */
  override val descriptor = PrimitiveSerialDescriptor(
    "CustomTrackId",
    PrimitiveKind.STRING,
  )

  override fun serialize(encoder: Encoder, value: CustomTrackName) {
    encoder.encodeString(value.name)
  }

  override fun deserialize(decoder: Decoder): CustomTrackName {
    return CustomTrackName(name = decoder.decodeString())
  }
}
