/*
 * Picks the DailyJsonElement variant to decode by looking at the shape of an already parsed JSON
 * element. Arrays and objects map straight to their variants. Primitives are tested in turn for
 * null, string, number and boolean, and anything else throws a RuntimeException.
 */
package co.torvavel.model

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull

/**
 * Determines which [DailyJsonElement] variant the given [JsonElement] should de-serialize
 * into.
 */
public object DailyJsonElementSerializer :
        JsonContentPolymorphicSerializer<DailyJsonElement>(DailyJsonElement::class) {
    override fun selectDeserializer(
            element: JsonElement
    ): DeserializationStrategy<DailyJsonElement> =
            when (element) {
                is JsonArray -> DailyJsonElement.Array.serializer()
                is JsonObject -> DailyJsonElement.Object.serializer()
                is JsonPrimitive -> {
                    when {
                        // JsonNull is itself a JsonPrimitive, so it must be caught before the
                        // content-based checks below.
                        element is JsonNull -> DailyJsonElement.Null.serializer()
                        // Checked before the number test because doubleOrNull parses string
                        // content too, so a quoted "12" would otherwise become a Number.
                        element.isString -> DailyJsonElement.String.serializer()
                        element.doubleOrNull != null -> DailyJsonElement.Number.serializer()
                        // An unquoted true or false reaches this check only after failing the
                        // number test.
                        element.booleanOrNull != null -> DailyJsonElement.Boolean.serializer()
                        else -> throw RuntimeException("Unknown type: $element")
                    }
                }
            }
}
