package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Declares the rules for the audio track to capture.
 *
 * @property deviceId rules for choosing a specific audio device.
 */
@Serializable
data class AudioConstraints(val deviceId: DeviceIdConstraint? = null)
