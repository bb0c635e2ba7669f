package co.torvavel.model

import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.Serializable

/**
 * Map keys need PeerIdSerializer because ParticipantId is not itself serializable.
 */
@Serializable
data class Participants(
    val local: Participant,
    val all: Map<@Serializable(with = PeerIdSerializer::class) ParticipantId, Participant>
)
