package co.torvavel.model.transcription

import co.torvavel.model.ParticipantId
import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a payload that omits any of them still decodes; startedBy goes
 * through PeerIdSerializer, ParticipantId's own serializer.
 */
@Serializable
data class TranscriptionStatus(
    /** The transcript identifier, if known. */
    val transcriptId: String? = null,

    /** The transcription language. */
    val language: String? = null,

    /** The transcription tier. */
    val tier: String? = null,

    /** The transcription model. */
    val model: String? = null,

    /** The participant ID who started transcription. */
    @Serializable(PeerIdSerializer::class)
    val startedBy: ParticipantId? = null
)
