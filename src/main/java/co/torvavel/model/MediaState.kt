package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * The state of a participant's media track.
 */
@Serializable
enum class MediaState {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    off,
    playable
}
