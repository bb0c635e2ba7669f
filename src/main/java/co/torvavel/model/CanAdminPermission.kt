package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * A kind of admin action that a participant may take.
 */
@Serializable
enum class CanAdminPermission {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    participants,
    streaming,
    transcription
}
