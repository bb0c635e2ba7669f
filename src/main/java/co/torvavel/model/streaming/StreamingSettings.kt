/*
 * Serializable streaming settings with four optional fields that default to null. The builder
 * collects video, audio and layout through chained calls and then creates the data object.
 */
package co.torvavel.model.streaming

import kotlinx.serialization.Serializable

@Serializable
data class StreamingSettings(
    val video: StreamingVideoSettings? = null,
    val audio: StreamingAudioSettings? = null,
    val maxDuration: Int? = null,
    val layout: StreamingLayout? = null
) {
    class Builder {
        private var video: StreamingVideoSettings? = null
        private var audio: StreamingAudioSettings? = null
        private var layout: StreamingLayout? = null

        /**
         * Each setter returns this same builder through apply, so calls chain, and a repeated call
         * keeps the last value.
         */
        fun withVideo(value: StreamingVideoSettings) = apply { this.video = value }
        fun withAudio(value: StreamingAudioSettings) = apply { this.audio = value }
        fun withLayout(value: StreamingLayout) = apply { this.layout = value }

        /**
         * maxDuration is not passed here, so it keeps its null default.
         */
        fun build() = StreamingSettings(
            video = this.video,
            audio = this.audio,
            layout = this.layout
        )
    }
}
