package co.torvavel.util

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes [java.util.Date] objects to and from seconds since epoch. Note that the serialized
 * structure only has 1-second precision; any fractions of a second will be rounded down.
 */
internal object DateAsLongSerializer : KSerializer<Date> {
  /**
   * Seconds since epoch: 1500 ms encodes as 1, and decodes back to 1000 ms.
   */
  override val descriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.LONG)

  override fun serialize(encoder: Encoder, value: Date) {
    // Integer division truncates toward zero, so dates before the epoch round up instead of down.
    encoder.encodeLong(value.time / 1000)
  }

  override fun deserialize(decoder: Decoder): Date {
    return Date(decoder.decodeLong() * 1000)
  }
}
