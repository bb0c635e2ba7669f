/*
 * Serializable value pairing whether the camera is publishing with its video send settings.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class CameraPublishingSettings(
    val isPublishing: Boolean,
    val sendSettings: VideoSendSettings,
)
