/*
 * Describes a change to video sending settings as four optional, serializable parts, each wrapped
 * in an Update, and is itself an Update. Builder gathers parts through chained with-calls, then
 * build copies them into a new instance; parts never set stay null, as with the constructor
 * defaults.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class VideoSendSettingsUpdate(
    val maxQuality: Update<out VideoMaxQualityUpdate>? = null,
    val encodings: Update<VideoEncodingsSettingsUpdate>? = null,
    val preferredCodec: Update<out CodecNameUpdate>? = null,
    val allowAdaptiveLayers: Update<out StateBoolean>? = null,
) : Update<VideoSendSettingsUpdate> {
    class Builder {
        private var maxQuality: Update<out VideoMaxQualityUpdate>? = null

        private var encodings: Update<VideoEncodingsSettingsUpdate>? = null

        private var preferredCodec: Update<out CodecNameUpdate>? = null

        private var allowAdaptiveLayers: Update<out StateBoolean>? = null

        /**
         * Arguments go by position, so their order must follow the constructor's parameter order.
         */
        fun build(): VideoSendSettingsUpdate {
            return VideoSendSettingsUpdate(
                this.maxQuality,
                this.encodings,
                this.preferredCodec,
                this.allowAdaptiveLayers,
            )
        }

        /**
         * apply returns this builder so calls chain; calling again overwrites the earlier value.
         */
        fun withMaxQuality(value: Update<out VideoMaxQualityUpdate>) = this.apply {
            this.maxQuality = value
        }

        fun withEncodings(value: Update<VideoEncodingsSettingsUpdate>) = this.apply {
            this.encodings = value
        }

        fun withPreferredCodec(value: Update<out CodecNameUpdate>) = this.apply {
            this.preferredCodec = value
        }

        fun withAllowAdaptiveLayers(value: Update<out StateBoolean>) = this.apply {
            this.allowAdaptiveLayers = value
        }
    }
}
