package co.torvavel.settings

/**
 * Audio send presets, given where audio send settings are expected.
 */
enum class AudioSendQuality : Update<AudioSendSettingsUpdate>, AudioSendQualityInterface {
    /**
     * Each preset is passed as a whole AudioSendSettingsUpdate wherever one is accepted.
     */
    speech,
    music
}
