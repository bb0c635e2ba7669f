package co.torvavel.event

import co.torvavel.model.recording.RecordingStatus
import co.torvavel.model.streaming.StreamId
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The "action" field in the JSON selects the subclass by its SerialName; an action with no
 * matching subclass fails decoding.
 */
@Serializable
@JsonClassDiscriminator("action")
sealed class DailyEventBase {

    /**
     * Forward event to visitor.
     */
    abstract fun visit(visitor: DailyEventVisitor)

    @Serializable
    @SerialName("recording-error")
    data class RecordingError(
        @Serializable(with = StreamIdSerializer::class)
        val streamId: StreamId,
        val message: String,
    ) : DailyEventBase() {
        // Each subclass calls exactly one visitor method, so a new subclass needs a matching
        // method on DailyEventVisitor.
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRecordingError(streamId, message)
        }
    }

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
}
