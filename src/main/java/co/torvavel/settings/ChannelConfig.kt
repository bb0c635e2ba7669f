package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * The channel configuration of an audio track.
 */
@Serializable
enum class ChannelConfig {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    mono,
    stereo
}
