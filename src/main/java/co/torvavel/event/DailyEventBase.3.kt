package co.torvavel.event

import co.torvavel.model.livestream.LiveStreamStatus
import co.torvavel.model.streaming.StreamId
import co.torvavel.settings.InputSettings
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

/**
 * The "action" field selects the subclass by its SerialName, so a new event needs a unique
 * SerialName, and an unregistered action value fails to decode.
 */
@Serializable
@JsonClassDiscriminator("action")
sealed class DailyEventBase {
    /**
     * Each subclass passes its unpacked fields to its own visitor callback.
     */
    abstract fun visit(visitor: DailyEventVisitor)

    /**
     * The input settings were updated.
     *
     * @property inputs The new [InputSettings].
     */
    @Serializable
    @SerialName("inputs-updated")
    data class InputsUpdated(val inputs: InputSettings) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) = visitor.onInputsUpdated(inputs)
    }

    /**
     * Decodes any JSON element into a `String` holding its JSON text.
     */
    internal object JsonAsStringSerializer : JsonTransformingSerializer<String>(String.serializer()) {
        /**
         * A JSON string keeps its quotes: "abc" decodes to the six characters "abc" including both
         * quote marks, and {"a":1} decodes to the text {"a":1}.
         */
        override fun transformDeserialize(element: JsonElement): JsonElement = JsonPrimitive(element.toString())
    }

    /**
     * An error occurred on a live stream.
     *
     * @property streamId The [StreamId] of the stream with which the error is associated.
     * @property message A textual description of the error.
     */
    @Serializable
    @SerialName("live-stream-error")
    data class LiveStreamError(
        @Serializable(with = StreamIdSerializer::class)
        val streamId: StreamId,
        val message: String,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) = visitor.onLiveStreamError(streamId, message)
    }

    /**
     * A live stream has started.
     *
     * @property status The [LiveStreamStatus].
     */
    @Serializable
    @SerialName("live-stream-started")
    data class LiveStreamStarted(val status: LiveStreamStatus) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) = visitor.onLiveStreamStarted(status)
    }
}
