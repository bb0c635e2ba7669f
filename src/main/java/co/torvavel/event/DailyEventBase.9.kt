package co.torvavel.event

import co.torvavel.model.ParticipantId
import co.torvavel.model.RequestError
import co.torvavel.model.RequestId
import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonElement

/**
 * Abstract base class for event objects received from the native layer.
 *
 * Subclasses are told apart in JSON by the `action` class discriminator.
 */
@Serializable
@JsonClassDiscriminator(discriminator = "action")
public sealed class DailyEventBase {
    public companion object {
        /**
         * PUBLICATION mode lets concurrent first calls each run the factory, but only the first
         * result is stored, so every caller of serializer() receives the same instance.
         */
        private val serializerLazy: Lazy<KSerializer<DailyEventBase>> = lazy(
            LazyThreadSafetyMode.PUBLICATION,
            DailyEventSerializerFactory.INSTANCE
        )

        /**
         * Returns the serializer for [DailyEventBase] that uses the
         * JSON `action` class discriminator.
         */
        @Suppress("UNUSED")
        public fun serializer(): KSerializer<DailyEventBase> = serializerLazy.value
    }

    /** Passes this event to the matching callback of [visitor]. */
    public abstract fun visit(visitor: DailyEventVisitor)

    /** An event representing an audio level update, e.g.
     * `remote-participants-audio-level`.
     * @property participantsAudioLevel The audio levels of the remote
     * participants.
     */
    @Serializable
    @SerialName(value = "remote-participants-audio-level")
    public data class RemoteParticipantsAudioLevel(
        val participantsAudioLevel: Map<@Serializable(with = PeerIdSerializer::class) ParticipantId, Float>,
    ) : DailyEventBase() {
        // The map is passed on unchanged and may be empty; its keys were decoded through
        // PeerIdSerializer.
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRemoteParticipantsAudioLevel(
                participantsAudioLevel = participantsAudioLevel,
            )
        }
    }

    /** An event representing a completed request where the request can be
     * correlated via the [requestId] field.
     * @property requestId The ID of the request that completed.
     * @property requestError An error describing why the request failed, if it did.
     * @property requestSuccess The result of the request, if any.
     */
    @Serializable
    @SerialName(value = "request-completed")
    public data class RequestCompleted(
        val requestId: RequestId,
        val requestError: RequestError? = null,
        val requestSuccess: JsonElement? = null,
    ) : DailyEventBase() {
        /**
         * Both requestError and requestSuccess default to null when absent from the JSON, so the
         * visitor may receive both as null and must not take that as a failure.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRequestCompleted(
                requestId = requestId,
                requestError = requestError,
                requestSuccess = requestSuccess,
            )
        }
    }
}
