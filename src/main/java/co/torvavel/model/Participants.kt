package co.torvavel.model

import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.Serializable

/**
 * Map keys name PeerIdSerializer explicitly; it is the serializer ParticipantId declares.
 */
@Serializable
data class Participants(
    val local: Participant,
    val all: Map<@Serializable(with = PeerIdSerializer::class) ParticipantId, Participant>
)
