/*
 * Serializable immutable record pairing a publishing flag with video send settings.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class CustomVideoTrackPublishingSettings(
    val isPublishing: Boolean,
    val sendSettings: VideoSendSettings
)
