/*
 * Serializable record pairing a publishing flag with its audio send settings.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class CustomAudioTrackPublishingSettings(
    val isPublishing: Boolean,
    val sendSettings: AudioSendSettings,
)
