package co.torvavel.model.streaming

import kotlinx.serialization.Serializable

/**
 * Represents video settings as expected by the REST API.
 *
 * @property [width] Integer width of the streaming video.
 *
 * @property [height] Integer height of the streaming video.
 *
 * @property [fps] Integer frame rate for the streamed video.
 *
 * @property [backgroundColor] Background color of the streaming video.
 *
 * @property [bitrate] Video bitrate for the streaming video.
 */
@Serializable
data class StreamingVideoSettings(
        val width: Int? = null,
        val height: Int? = null,
        val fps: Int? = null,
        val backgroundColor: String? = null,
        val bitrate: Int? = null,
) {
    /**
     * Fluent builder for Java callers. Every field starts null, so any setter left uncalled leaves
     * that property null in the built settings.
     */
    class Builder {
        private var width: Int? = null
        private var height: Int? = null
        private var fps: Int? = null
        private var backgroundColor: String? = null
        private var bitrate: Int? = null

        /**
         * Each call creates a new instance from the current fields. The builder can be reused and
         * later setter calls do not change settings that were already built.
         */
        fun build(): StreamingVideoSettings {
            return StreamingVideoSettings(width,
                    height,
                    fps,
                    backgroundColor,
                    bitrate)
        }

        /**
         * Stores the value without range checking. Calling it again overwrites the earlier value,
         * and the same builder is returned for chaining.
         */
        fun withWidth(value: Int): Builder {
            width = value
            return this
        }

        fun withHeight(value: Int): Builder {
            height = value
            return this
        }

        fun withFps(value: Int): Builder {
            fps = value
            return this
        }

        fun withBackgroundColor(value: String): Builder {
            backgroundColor = value
            return this
        }

        fun withBitrate(value: Int): Builder {
            bitrate = value
            return this
        }
    }
}
