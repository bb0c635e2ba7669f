/*
 * Holds an optional Update for each of the three encoding fields and is itself an Update; its
 * Builder collects fields one call at a time, and any field never set stays null in the built
 * object.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class VideoEncodingSettingsUpdate(
    val maxBitrate: Update<BitRate>? = null,
    val maxFramerate: Update<FrameRate>? = null,
    val scaleResolutionDownBy: Update<Scale>? = null
) : Update<VideoEncodingSettingsUpdate> {

    class Builder {
        private var maxBitrate: Update<BitRate>? = null
        private var maxFramerate: Update<FrameRate>? = null
        private var scaleResolutionDownBy: Update<Scale>? = null

        /**
         * Each with-method overwrites the stored field and returns this same builder, so calls
         * chain and a repeated call keeps the last value.
         */
        fun withMaxBitrate(value: Update<BitRate>): Builder = apply {
            this.maxBitrate = value
        }
        fun withMaxFramerate(value: Update<FrameRate>): Builder = apply {
            this.maxFramerate = value
        }
        fun withScaleResolutionDownBy(value: Update<Scale>): Builder = apply {
            this.scaleResolutionDownBy = value
        }
        fun build(): VideoEncodingSettingsUpdate {
            return VideoEncodingSettingsUpdate(
                maxBitrate,
                maxFramerate,
                scaleResolutionDownBy
            )
        }
    }
}
