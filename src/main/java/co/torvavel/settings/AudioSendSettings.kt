package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * channelConfig has no default, so every instance must supply it; bitRate may be left out.
 */
@Serializable
data class AudioSendSettings(
    val channelConfig: ChannelConfig,
    /**
     * [Bit rate][1] to use for the audio track, or null when not set.
     * [1]: https://en.wikipedia.org/wiki/Bit_rate#Audio
     */
    val bitRate: Int? = null
)
