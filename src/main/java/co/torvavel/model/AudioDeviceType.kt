package co.torvavel.model

/**
 * A kind of audio route. Its name is the audio device id, so toString() must stay the name.
 */
enum class AudioDeviceType {
    /**
     * Renaming a constant changes the deviceId that enumerateDevices reports.
     */
    BLUETOOTH,
    WIRED,
    EARPIECE,
    SPEAKERPHONE
}
