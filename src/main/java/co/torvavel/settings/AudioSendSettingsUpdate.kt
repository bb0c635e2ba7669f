package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

/**
 * Partial updates to audio send settings.
 *
 * @param channelConfig New channel configuration.
 * @param bitRate New bit rate.
 */
@Serializable
data class AudioSendSettingsUpdate(
    @Serializable(with = UpdateSerializer::class)
    val channelConfig: Update<ChannelConfigUpdate>? = null,
    @Serializable(with = UpdateSerializer::class)
    val bitRate: Update<BitRate>? = null
) : Update<AudioSendSettingsUpdate> {

    /**
     * AudioSendSettingsUpdate [Builder].
     */
    class Builder {

        /**
         * Both fields stay null unless a with-method sets them, so a fresh builder builds an
         * update with every field null.
         */
        var channelConfig: Update<ChannelConfigUpdate>? = null
        var bitRate: Update<BitRate>? = null

        /**
         * Build the [AudioSendSettingsUpdate] item.
         *
         * @return The [AudioSendSettingsUpdate].
         */
        fun build(): AudioSendSettingsUpdate {
            // The builder is not reset here, so later calls can change it and build again.
            return AudioSendSettingsUpdate(
                channelConfig,
                bitRate
            )
        }

        /**
         * Set the channel configuration.
         *
         * @param value The [Update] wrapped [ChannelConfigUpdate] value.
         *
         * @return The [Builder].
         */
        fun withChannelConfig(value: Update<ChannelConfigUpdate>): Builder {
            // Each call replaces any earlier value, so the last call wins.
            channelConfig = value
            return this
        }

        /**
         * Set the bit rate.
         *
         * @param value The wrapped [BitRate] value.
         *
         * @return The [Builder].
         */
        fun withBitrate(value: Update<BitRate>): Builder {
            bitRate = value
            return this
        }
    }
}
