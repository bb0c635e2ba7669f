package co.torvavel.settings.subscription

import kotlinx.serialization.Serializable

/**
 * The maximum quality of a received video track.
 */
@Serializable
enum class VideoReceiveSettingsMaxQuality {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    low,
    medium,
    high
}
