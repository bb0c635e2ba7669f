/*
 * Turns each JSON event message into one subclass of a sealed hierarchy, chosen by the message's
 * "action" value, and hands it to a DailyEventVisitor. The generated sealed-class serializer reads
 * "action" and finds the subclass whose SerialName matches. It then decodes the remaining keys
 * into that subclass's constructor, applying StreamIdSerializer, PeerIdSerializer or
 * ProfileSerializer where a field or map key is marked. The caller then calls visit, and each
 * subclass forwards its fields to exactly one visitor callback, some after first bundling them
 * into a model object. Decoding must happen before visit, and no state is shared between events.
 */
package co.torvavel.event

import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallState
import co.torvavel.model.DailyJsonElement
import co.torvavel.model.DetailedNetworkStats
import co.torvavel.model.NetworkConnectionEventType
import co.torvavel.model.NetworkConnectionStatusUpdate
import co.torvavel.model.NetworkConnectionType
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.RequestError
import co.torvavel.model.RequestId
import co.torvavel.model.Threshold
import co.torvavel.model.livestream.LiveStreamStatus
import co.torvavel.model.recording.RecordingStatus
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.transcription.TranscriptionMessageData
import co.torvavel.model.transcription.TranscriptionStatus
import co.torvavel.settings.InputSettings
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings
import co.torvavel.util.PeerIdSerializer
import co.torvavel.util.ProfileSerializer
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

/**
 * The JSON "action" field picks the subclass by its SerialName, so "app-message" decodes as
 * AppMessage. The opt-in is needed because the discriminator annotation is experimental.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
@JsonClassDiscriminator("action")
internal sealed class DailyEventBase {
    /** Passes this event to the matching callback of [visitor]. */
    abstract fun visit(visitor: DailyEventVisitor)

    /**
     * Decodes with or without a "participant" key; a missing key gives a null participant, which
     * visit passes on unchanged.
     */
    @Serializable
    @SerialName("active-speaker-changed")
    internal data class ActiveSpeakerChanged(
        val participant: Participant? = null,
    ): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onActiveSpeakerChanged(participant)
        }
    }

    /**
     * Example: {"action":"app-message","msgData":{"x":1},"from":"abc"} gives msgData as the JSON
     * object {"x":1} and from as "abc"; "from" has no default, so a message without it fails to
     * decode.
     */
    @Serializable
    @SerialName("app-message")
    internal data class AppMessage(
        val msgData: JsonElement? = null,
        val from: String
    ): DailyEventBase() {
        /**
         * msgData stays an undecoded JsonElement, so the visitor receives arbitrary JSON and must
         * interpret it itself.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onAppMessage(msgData, from)
        }
    }

    /**
     * The whole device set arrives as one AvailableDevices value under "availableDevices" and is
     * forwarded as is.
     */
    @Serializable
    @SerialName("available-devices-updated")
    data class AvailableDevicesUpdated(
        val availableDevices: AvailableDevices
    ): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onAvailableDevicesUpdated(availableDevices)
        }
    }

    /**
     * callConfiguration is nullable but has no default, so under default Json settings the key
     * must appear, even if only as null, for decoding to succeed.
     */
    @Serializable
    @SerialName("call-state-updated")
    data class CallStateUpdated(
        val state: CallState,
        val callConfiguration: CallConfiguration?

    ): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onCallStateUpdated(state, callConfiguration)
        }
    }

    /**
     * Carries only a text message; visit forwards it to onError with nothing else attached.
     */
    @Serializable
    @SerialName("error")
    data class Error(
        val message: String
    ): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onError(message)
        }
    }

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
         * Example: the element {"a":1} becomes the string primitive "{\"a\":1}", and a JSON string
         * "hi" becomes "\"hi\"" with its quotes kept, because toString prints JSON text;
         * String.serializer then reads that primitive. Only decoding is transformed, so encoding
         * writes the String as an ordinary JSON string.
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
        /**
         * streamId decodes through StreamIdSerializer; both the stream id and the message are
         * required keys.
         */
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
        /**
         * status is the full LiveStreamStatus; unlike the stopped and error events, no separate
         * streamId field is read here.
         */
        override fun visit(visitor: DailyEventVisitor) = visitor.onLiveStreamStarted(status)
    }

    // Live streaming events

    @Serializable
    @SerialName("live-stream-stopped")
    internal data class LiveStreamStopped(
        @Serializable(with = StreamIdSerializer::class)
        val streamId: StreamId,
    ) : DailyEventBase() {
        /**
         * Only the stream id is delivered; no status or reason is decoded for a stopped stream.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onLiveStreamStopped(streamId)
        }
    }

    /**
     * Same shape as LiveStreamError, but visit routes to onLiveStreamWarning, so the two differ
     * only by action name and callback.
     */
    @Serializable
    @SerialName("live-stream-warning")
    internal data class LiveStreamWarning(
        @Serializable(with = StreamIdSerializer::class)
        val streamId: StreamId,
        val message: String,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onLiveStreamWarning(streamId, message)
        }
    }

    // Local audio device events

    @Serializable
    @SerialName("local-audio-level")
    internal data class LocalAudioLevel(
        val audioLevel: Float,
    ) : DailyEventBase() {
        /**
         * The level is forwarded as the raw Float from JSON; no range check or scaling happens
         * here.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onLocalAudioLevel(audioLevel)
        }
    }

    /**
     * Both fields are required, and their JSON keys are "connection" and "event", matching the
     * property names.
     */
    @Serializable
    @SerialName("network-connection-status-updated")
    data class NetworkConnectionStatusUpdated(
        /**
         * The type of connection used by the local peer.
         */
        val connection: NetworkConnectionType,
        /**
         * Type of the network status update event.
         */
        val event: NetworkConnectionEventType,
    ) : DailyEventBase() {

        override fun visit(visitor: DailyEventVisitor) {
            // Bundles the two decoded fields into one NetworkConnectionStatusUpdate so the visitor
            // gets a single argument.
            val status = NetworkConnectionStatusUpdate(connection, event)
            visitor.onNetworkConnectionStatusUpdated(status)
        }
    }

    /**
     * The properties are var, so they can be changed after decoding, and visit reads whatever
     * values they hold at call time; previousThreshold defaults to null when its key is absent.
     */
    @Serializable
    @SerialName("network-stats-updated")
    data class NetworkStatsUpdated(
        /**
         * Detailed network statistics.
         */
        var stats: DetailedNetworkStats,
        /**
         * The current network quality.
         */
        var quality: Int,
        /**
         * Threshold describing the current network conditions.
         */
        var threshold: Threshold,
        var previousThreshold: Threshold? = null,
    ) : DailyEventBase() {

        override fun visit(visitor: DailyEventVisitor) {
            // Arguments follow the declared order: stats, quality, threshold, then the possibly
            // null previousThreshold.
            val status = NetworkStats(stats, quality, threshold, previousThreshold)
            visitor.onNetworkStatsUpdated(status)
        }
    }

    /**
     * The JSON keys are "hidden" and "present", renamed here to longer property names; both are
     * required and, being var, can be changed before visit.
     */
    @Serializable
    @SerialName("participant-counts-updated")
    internal data class ParticipantCountsUpdated(
        @SerialName("hidden") var hiddenParticipants: Int,
        @SerialName("present") var presentParticipants: Int,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            // ParticipantCounts takes present first and hidden second, the reverse of the declared
            // order; for {"hidden":2,"present":5} the visitor receives ParticipantCounts(5, 2).
            visitor.onParticipantCountsUpdated(ParticipantCounts(presentParticipants, hiddenParticipants))
        }
    }

    /**
     * The participant is required here, unlike ActiveSpeakerChanged, where it defaults to null.
     */
    @Serializable
    @SerialName("participant-joined")
    internal data class ParticipantJoined(
        val participant: Participant,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onParticipantJoined(participant)
        }
    }

    /**
     * Both participant and leftReason are required keys; the public modifiers give no wider access
     * than the enclosing internal class.
     */
    @Serializable
    @SerialName("participant-left")
    internal data class ParticipantLeft(
        public val participant: Participant,
        public val leftReason: ParticipantLeftReason,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onParticipantLeft(participant, leftReason)
        }
    }

    /**
     * Carries the participant's updated state, forwarded unchanged to onParticipantUpdated.
     */
    @Serializable
    @SerialName("participant-updated")
    internal data class ParticipantUpdated(
        public val participant: Participant,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onParticipantUpdated(participant)
        }
    }

    /**
     * The new PublishingSettings is passed on whole; no comparison with earlier settings happens
     * here.
     */
    @Serializable
    @SerialName("publishing-updated")
    internal data class PublishingUpdated(
        public val publishing: PublishingSettings,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onPublishingUpdated(publishing)
        }
    }

    /**
     * Mirrors LiveStreamError in shape, with streamId decoded through StreamIdSerializer, but
     * routes to onRecordingError.
     */
    @Serializable
    @SerialName("recording-error")
    data class RecordingError(
        @Serializable(with = StreamIdSerializer::class)
        val streamId: StreamId,
        val message: String,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRecordingError(streamId, message)
        }
    }

    /**
     * Carries a RecordingStatus object, whereas RecordingStopped carries only a stream id.
     */
    @Serializable
    @SerialName("recording-started")
    data class RecordingStarted(
        val status: RecordingStatus,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRecordingStarted(status)
        }
    }

    @Serializable
    @SerialName("recording-stopped")
    data class RecordingStopped(
        @Serializable(with = StreamIdSerializer::class)
        val streamId: StreamId,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRecordingStopped(streamId)
        }
    }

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
        /**
         * Each map key is decoded through PeerIdSerializer and each value is a plain Float level;
         * an empty JSON object yields an empty map.
         */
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
         * requestError and requestSuccess both default to null, so a message may carry either,
         * both or neither; visit passes all three through without checking which is set.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRequestCompleted(
                requestId = requestId,
                requestError = requestError,
                requestSuccess = requestSuccess,
            )
        }
    }

    /**
     * Sole representation for "subscription-profiles-updated"
     */
    @Serializable
    @SerialName("subscription-profiles-updated")
    data class SubscriptionProfilesUpdated(
        val profiles: Map<@Serializable(with = ProfileSerializer::class) SubscriptionProfile, MediaSubscriptionSettings>
    ) : DailyEventBase() { override fun visit(visitor: DailyEventVisitor) { visitor.onSubscriptionProfilesUpdated(profiles) } }

    /**
     * Sole representation for "subscriptions-updated"
     */
    @Serializable
    @SerialName("subscriptions-updated")
    data class SubscriptionsUpdated(
        val subscriptions: Map<@Serializable(with = PeerIdSerializer::class) ParticipantId, SubscriptionSettings>
    ) : DailyEventBase() { override fun visit(visitor: DailyEventVisitor) { visitor.onSubscriptionsUpdated(subscriptions) } }

    /**
     * Sole representation for "transcription-error"
     */
    @Serializable
    @SerialName("transcription-error")
    data class TranscriptionError(
        val message: String
    ) : DailyEventBase() { override fun visit(visitor: DailyEventVisitor) { visitor.onTranscriptionError(message) } }

    // -----------------------------------------------------------------------------------------
    // Transcription
    // -----------------------------------------------------------------------------------------

    @Serializable
    @SerialName("transcription-message")
    data class TranscriptionMessage(
        @Serializable(PeerIdSerializer::class)
        val participantId: ParticipantId,
        val text: String,
        val timestamp: String,
        val rawResponse: Map<String, DailyJsonElement>? = null,
    ) : DailyEventBase() {
        /**
         * Repackages the four fields into one TranscriptionMessageData; participantId was decoded
         * through PeerIdSerializer, timestamp stays an unparsed String and rawResponse is null
         * when the JSON omits it.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onTranscriptionMessage(
                TranscriptionMessageData(participantId, text, timestamp, rawResponse)
            )
        }
    }

    /**
     * status is required, so a message without a "status" key fails to decode.
     */
    @Serializable
    @SerialName("transcription-started")
    data class TranscriptionStarted(val status: TranscriptionStatus) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onTranscriptionStarted(status)
        }
    }

    /**
     * updatedBy is nullable with no default, so its key must be present, possibly as null, and a
     * non-null value goes through PeerIdSerializer; stoppedByError is also required.
     */
    @Serializable
    @SerialName("transcription-stopped")
    data class TranscriptionStopped(
        @Serializable(with = PeerIdSerializer::class)
        val updatedBy: ParticipantId?,
        val stoppedByError: Boolean
    ) : DailyEventBase() {

        /**
         * Forwards both values as separate arguments rather than building a status object.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onTranscriptionStopped(updatedBy, stoppedByError)
        }
    }
}
