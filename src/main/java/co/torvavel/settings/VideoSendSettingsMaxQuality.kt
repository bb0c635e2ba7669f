package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * The maximum quality of a sent video track.
 */
@Serializable
enum class VideoSendSettingsMaxQuality {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    low,
    medium,
    high
}
