package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * A kind of track that a participant may send.
 */
@Serializable
enum class CanSendPermission {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    camera,
    microphone,
    screenVideo,
    screenAudio,
    customVideo,
    customAudio
}
