package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Represents a list of available media devices on the device.
 *
 * @property camera list of available camera devices
 * @property microphone list of available microphone devices
 * @property speaker list of available speaker devices
 * @property audio list of available audio devices
 */
@Serializable
data class AvailableDevices(
    val camera: List<MediaDeviceInfo>,
    val microphone: List<MediaDeviceInfo>,
    val speaker: List<MediaDeviceInfo>,
    val audio: List<MediaDeviceInfo>,
) {
    /**
     * Helper function to find an audio device based on its type
     *
     * @param deviceType the type of device, represented as an [AudioDeviceType]
     * @return the MediaDeviceInfo of the audio device we want to find if present
     */
    fun findAudioDevice (deviceType: AudioDeviceType): MediaDeviceInfo? = audio.find { audioDevice -> audioDevice.deviceId == "$deviceType" }
}
