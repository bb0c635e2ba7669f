package co.torvavel.settings.subscription

import co.torvavel.settings.Update
import co.torvavel.settings.VideoMaxQualityUpdate
import kotlinx.serialization.Serializable

/**
 * Update to the settings used to receive a participant's video stream(s).
 * @param maxQuality Maximum video receive quality.
 */
@Serializable
data class VideoReceiveSettingsUpdate(val maxQuality: Update<VideoMaxQualityUpdate>? = null) : Update<VideoReceiveSettingsUpdate> {
    /**
     * Calling build() with nothing set gives a null maxQuality, the same as the constructor's
     * default.
     */
    class Builder {
        /**
         * This is public and mutable, so it can be set without withMaxQuality; build() reads its
         * current value.
         */
        var maxQuality: Update<VideoMaxQualityUpdate>? = null

        /**
         * Maximum video receive quality.
         * @param value Maximum video receive quality.
         * @return Builder
         */
        fun withMaxQuality(value: Update<VideoMaxQualityUpdate>) = apply { maxQuality = value }

        /**
         * Builds the VideoReceiveSettingsUpdate from the values set on this builder.
         * @return [VideoReceiveSettingsUpdate]
         */
        fun build() = VideoReceiveSettingsUpdate(maxQuality)
    }
}
