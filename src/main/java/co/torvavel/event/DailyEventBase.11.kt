package co.torvavel.event

import co.torvavel.model.DailyJsonElement
import co.torvavel.model.ParticipantId
import co.torvavel.model.transcription.TranscriptionMessageData
import co.torvavel.model.transcription.TranscriptionStatus
import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("action")
sealed class DailyEventBase {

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
        override fun visit(visitor: DailyEventVisitor) {
            // The visitor gets the fields bundled as TranscriptionMessageData, not the event
            // itself; rawResponse stays null when the payload omits it.
            visitor.onTranscriptionMessage(
                TranscriptionMessageData(participantId, text, timestamp, rawResponse)
            )
        }
    }

    /**
     * Decoded when "action" is "transcription-started".
     */
    @Serializable
    @SerialName("transcription-started")
    data class TranscriptionStarted(val status: TranscriptionStatus) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onTranscriptionStarted(status)
        }
    }

}
