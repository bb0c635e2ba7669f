package co.torvavel.settings

import kotlinx.serialization.Serializable

/*
Information on the publication state of the microphone (isPublishing) and its send settings (sendSettings).
*/
@Serializable
data class MicrophonePublishingSettings (
    val isPublishing: Boolean,
    val sendSettings: AudioSendSettings
)
