/*
 * Reads and writes an Object as a map with string keys. The map serializer uses DailyJsonElement's
 * serializer for its values, so nested values go back through it, and decoding wraps the map
 * again.
 */
package co.torvavel.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DailyJsonElementObjectSerializer : KSerializer<DailyJsonElement.Object> {
    private val mapSerializer =
        MapSerializer(DailyJsonElementObjectKeySerializer, DailyJsonElement.serializer())

    /**
     * Reuses the map descriptor, so JSON writes a keyed object rather than a list of pairs.
     */
    override val descriptor: SerialDescriptor
        get() = mapSerializer.descriptor

    override fun serialize(encoder: Encoder, value: DailyJsonElement.Object) {
        mapSerializer.serialize(encoder, value.value)
    }

    override fun deserialize(decoder: Decoder): DailyJsonElement.Object =
        DailyJsonElement.Object(mapSerializer.deserialize(decoder))
}
