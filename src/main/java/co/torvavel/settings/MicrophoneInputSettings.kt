package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Both the enabled flag and the audio settings are required and non-null.
 */
@Serializable
/**
 * Microphone input state and settings
 */
data class MicrophoneInputSettings(
    /**
     * Whether the microphone is enabled.
     */
    val isEnabled: Boolean,
    /**
     * The current microphone audio settings.
     */
    val settings: AudioMediaTrackSettings
)
