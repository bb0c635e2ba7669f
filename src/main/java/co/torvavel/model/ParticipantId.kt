/*
 * Wraps a UUID as a participant identifier, serialized through PeerIdSerializer and ordered by
 * that UUID.
 */
package co.torvavel.model

import co.torvavel.util.PeerIdSerializer
import co.torvavel.util.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * The unique identifier of a participant.
 */
@Serializable(PeerIdSerializer::class)
data class ParticipantId(@Serializable(UUIDSerializer::class) val uuid: UUID) : Comparable<ParticipantId> {
    /**
     * UUID ordering compares signed bit halves, so it can differ from the order of the UUID
     * strings.
     */
    override fun compareTo(other: ParticipantId): Int {
        return uuid.compareTo(other.uuid)
    }
}
