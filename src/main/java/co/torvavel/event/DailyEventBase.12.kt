package co.torvavel.event

import co.torvavel.model.ParticipantId
import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("action")
sealed class DailyEventBase {

    /**
     * Chosen when the JSON "action" field is "transcription-stopped"; changing this string means
     * incoming events no longer match this class.
     */
    @Serializable
    @SerialName("transcription-stopped")
    data class TranscriptionStopped(
        @Serializable(with = PeerIdSerializer::class)
        val updatedBy: ParticipantId?,
        val stoppedByError: Boolean
    ) : DailyEventBase() {

        override fun visit(visitor: DailyEventVisitor) {
            visitor.onTranscriptionStopped(updatedBy, stoppedByError)
        }
    }
}
