package co.torvavel.model.streaming

import kotlinx.serialization.Serializable

/**
 * StreamingAudioSettings contains optional streaming audio settings that can
 * be passed in to recording/streaming starts. Audio settings currently include
 * the following optional property:
 * * [bitrate] (bps): this setting will be used as the encode bitrate.
 */
@Serializable
data class StreamingAudioSettings(
    /**
     * bitrate (bps): this setting will be used as the encode bitrate.
     */
    val bitrate: Int? = null
) {
    /**
     * StreamingAudioSettings Java-style builder.
     */
    class Builder {
        /**
         * Stays null unless withBitrate is called, so build() then yields the default settings
         * with no bitrate.
         */
        private var bitrate: Int? = null

        /**
         * Set the bit rate (bps)
         * @param bitrate Int: the bit rate
         */
        fun withBitrate(bitrate: Int): Builder =
            apply { this.bitrate = bitrate }

        /**
         * Passes the value through unchecked, so zero or negative bitrates are kept as given.
         */
        fun build(): StreamingAudioSettings =
            StreamingAudioSettings(bitrate)
    }
}
