/*
 * Serializable pair holding whether screen video is publishing and its video send settings.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class ScreenVideoPublishingSettings(
    val isPublishing: Boolean,
    val sendSettings: VideoSendSettings,
)
