package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Defines an audio track.
 *
 * @property deviceId the device to use to capture an audio track, or null when none is set.
 */
@Serializable
data class AudioMediaTrackSettings(
    val deviceId: String? = null
)
