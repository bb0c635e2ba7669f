package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Camera input settings.
 *
 * @param isEnabled True if the camera should be enabled.
 * @param settings The video settings to use when publishing the video track.
 */
@Serializable
data class CameraInputSettings(
    val isEnabled: Boolean,
    val settings: VideoMediaTrackSettings
)
