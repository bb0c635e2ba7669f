/*
 * Writes a SubscriptionProfile as the string form of its id and reads it back from a plain string.
 */
package co.torvavel.util

import co.torvavel.settings.subscription.SubscriptionProfile
import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object ProfileSerializer : KSerializer<SubscriptionProfile> {
  override val descriptor = UUIDSerializer.descriptor

  override fun serialize(encoder: Encoder, value: SubscriptionProfile) {
    encoder.encodeString(value.id.toString())
  }

  override fun deserialize(decoder: Decoder): SubscriptionProfile {
    // The decoded string goes straight to the constructor, without the UUID decoding whose
    // descriptor this serializer reuses.
    return SubscriptionProfile(decoder.decodeString())
  }
}
