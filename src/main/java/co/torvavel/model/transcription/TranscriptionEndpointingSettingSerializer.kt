/*
 * Chooses how a JSON value is decoded into a TranscriptionEndpointingSetting by inspecting the
 * primitive's content: a numeric value becomes a custom silence period in ms, and a boolean value
 * turns endpointing on or off.
 */
package co.torvavel.model.transcription

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * JSON serializer for [TranscriptionEndpointingSetting] allowing heterogeneous JSON transcription
 * settings whereby these take on different representations.
 */
object TranscriptionEndpointingSettingSerializer :
    JsonContentPolymorphicSerializer<TranscriptionEndpointingSetting>(TranscriptionEndpointingSetting::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<TranscriptionEndpointingSetting> {
        // Accessing jsonPrimitive throws if the element is a JSON object or array, so only
        // primitives are accepted.
        val primitiveElement = element.jsonPrimitive
        return when {
            // A numeric value such as 500 selects the silence-period variant.
            primitiveElement.doubleOrNull != null -> {
                TranscriptionEndpointingSetting.EnabledWithCustomSilencePeriodMs.serializer()
            }
            // A value such as true or false selects the on/off variant.
            primitiveElement.booleanOrNull != null -> {
                TranscriptionEndpointingSetting.Enabled.serializer()
            }
            else -> throw RuntimeException("Cannot deserialize primitive: $primitiveElement")
        }
    }
}
