package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Why a participant left the call.
 */
@Serializable
enum class ParticipantLeftReason {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    leftCall,
    ejected
}
