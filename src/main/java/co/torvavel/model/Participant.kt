package co.torvavel.model

import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.Serializable

/**
 * The id is read and written through PeerIdSerializer rather than ParticipantId's default form;
 * media may be absent.
 */
@Serializable
data class Participant(
    @Serializable(with = PeerIdSerializer::class)
    val id: ParticipantId,
    val info: Info,
    val media: Media? = null,
)
