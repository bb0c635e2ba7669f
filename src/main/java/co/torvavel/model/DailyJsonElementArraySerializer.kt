/*
 * Reads and writes an Array as a plain list. The list serializer uses DailyJsonElement's own
 * serializer for its items, so nested items go back through it, and decoding wraps the list again.
 */
package co.torvavel.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DailyJsonElementArraySerializer : KSerializer<DailyJsonElement.Array> {
    private val listSerializer = ListSerializer(DailyJsonElement.serializer())

    /**
     * Reuses the list descriptor, so formats treat this as an ordinary list.
     */
    override val descriptor: SerialDescriptor
        get() = listSerializer.descriptor

    override fun serialize(encoder: Encoder, value: DailyJsonElement.Array) {
        listSerializer.serialize(encoder, value.value)
    }

    override fun deserialize(decoder: Decoder): DailyJsonElement.Array =
        DailyJsonElement.Array(listSerializer.deserialize(decoder))
}
