/*
 * Picks which CompositionParamValue subtype decodes a JSON value by inspecting the element's
 * content. The JSON decoder calls selectDeserializer, which defers to pickSerializer, and the
 * chosen value-class serializer then decodes the element.
 */
package co.torvavel.model.streaming

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

internal object CompositionParamValueSerializer : JsonContentPolymorphicSerializer<CompositionParamValue>(
    CompositionParamValue::class
) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<CompositionParamValue> {
        return pickSerializer(element)
    }

    private fun pickSerializer(element: JsonElement): KSerializer<out CompositionParamValue> {
        // jsonPrimitive throws for JSON objects and arrays, so only scalars decode.
        val primitive = element.jsonPrimitive
        return when {
            // Tested first so quoted "1" or "true" stays a String.
            primitive.isString -> CompositionParamValue.String.serializer()
            // An unquoted 42 matches here, while true has no double form and falls through.
            primitive.doubleOrNull != null -> CompositionParamValue.Number.serializer()
            // A JSON null matches no branch and reaches the exception.
            primitive.booleanOrNull != null -> CompositionParamValue.Boolean.serializer()
            else -> throw RuntimeException("Cannot deserialize primitive: $primitive")
        }
    }
}
