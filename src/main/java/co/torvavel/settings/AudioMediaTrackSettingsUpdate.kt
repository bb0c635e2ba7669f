package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Defines updates for an audio track.
 *
 * @property deviceId the device to use to capture an audio track, or null when not updated.
 */
@Serializable
data class AudioMediaTrackSettingsUpdate(
    val deviceId: Update<Device>? = null
) : Update<AudioMediaTrackSettingsUpdate> {
    /**
     * A class used for constructing [AudioMediaTrackSettingsUpdate].
     */
    class Builder {
        /**
         * Stays null unless withDeviceId is called, so build() then gives an update that leaves
         * the device unchanged.
         */
        private var deviceId: Update<Device>? = null

        /**
         * Specifies the device to use to capture an audio track.
         *
         * @return this builder for chaining calls.
         */
        fun withDeviceId(value: Update<Device>): Builder {
            // A later call replaces the earlier value; only the last one reaches build().
            this.deviceId = value
            return this
        }

        /**
         * Build an [AudioMediaTrackSettingsUpdate] with the given data.
         *
         * @return a new [AudioMediaTrackSettingsUpdate] object.
         */
        fun build() = AudioMediaTrackSettingsUpdate(deviceId)
    }
}
