package co.torvavel.model.transcription

import co.torvavel.model.DailyJsonElement
import co.torvavel.model.DailyJsonElementSerializer
import co.torvavel.model.ParticipantId
import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.Serializable

/**
 * rawResponse may be null; participantId is read through PeerIdSerializer, ParticipantId's own
 * serializer.
 */
@Serializable
data class TranscriptionMessageData(
    @Serializable(PeerIdSerializer::class)
    val participantId: ParticipantId,
    val text: String,
    val timestamp: String,
    val rawResponse: Map<String, @Serializable(DailyJsonElementSerializer::class) DailyJsonElement>?,
)
