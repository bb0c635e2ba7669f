package co.torvavel.event

import co.torvavel.model.streaming.StreamId
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

// Live-stream and local audio level event types of the event base class.
// Members used here, declared elsewhere in the class:
//   fun visit(visitor: DailyEventVisitor)
@Serializable
@JsonClassDiscriminator("action")
public sealed class DailyEventBase {
    public companion object

    // Live streaming events

    @Serializable
    @SerialName("live-stream-stopped")
    internal data class LiveStreamStopped(
        @Serializable(with = StreamIdSerializer::class)
        val streamId: StreamId,
    ) : DailyEventBase() {
        /**
         * Each event hands its own fields to the matching visitor method, so handlers never cast
         * the sealed type.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onLiveStreamStopped(streamId)
        }
    }

    /**
     * Incoming JSON picks this subclass when its "action" field equals the SerialName, so renaming
     * one stops those events from decoding.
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
         * audioLevel passes through unchecked; no range is enforced here.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onLocalAudioLevel(audioLevel)
        }
    }
}
