/*
 * Models the video processing choice as a sealed set of three variants: none, image background and
 * blurred background. Each variant reports through isEnabled whether processing is active, and
 * toJson builds a flat object with a "processor" tag plus that variant's own field, using the same
 * names as the serial names.
 */
package co.torvavel.settings

import co.torvavel.util.CustomJsonSerialize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

@Serializable
@JsonClassDiscriminator("processor")
sealed class VideoProcessor : Update<VideoProcessor>, CustomJsonSerialize {
    /*
     * Type that represents no video processing.
     */
    @Serializable
    @SerialName("none")
    object None : VideoProcessor() {
        override fun toString(): String {
            return "VideoProcessor.None"
        }

        override val isEnabled: Boolean
            get() = false
    }

    /*
     * Type that represents image background video processing.
     */
    @Serializable
    @SerialName("background-image")
    data class BackgroundImage(val path: String) : VideoProcessor() {
        /**
         * Fixed to true for this variant, and toJson never writes it.
         */
        @SerialName("isEnabled")
        private val enabled = true

        override val isEnabled: Boolean
            get() = enabled
    }

    /*
     * Type that represents blurred background video processing.
     */
    @Serializable
    @SerialName("background-blur")
    data class BackgroundBlur(val strength: Double) : VideoProcessor() {
        @SerialName("isEnabled")
        private val enabled = true

        override val isEnabled: Boolean
            get() = enabled
    }

    /**
     * Only None returns false; both background variants return true.
     */
    internal abstract val isEnabled: Boolean

    /**
     * listOfNotNull drops the entries for fields the variant lacks, so BackgroundBlur(2.5) gives
     * {"processor":"background-blur","strength":2.5} and None gives only the processor key.
     */
    override fun toJson(): JsonObject {
        return JsonObject(
            listOfNotNull(
                "processor" to JsonPrimitive(
                    when (this) {
                        is None -> NAME_NONE
                        is BackgroundImage -> NAME_BACKGROUND_IMAGE
                        is BackgroundBlur -> NAME_BACKGROUND_BLUR
                    },
                ),
                when (this) {
                    is BackgroundImage -> "path" to JsonPrimitive(path)
                    else -> null
                },
                when (this) {
                    is BackgroundBlur -> "strength" to JsonPrimitive(strength)
                    else -> null
                },
            ).toMap(),
        )
    }

    companion object {
        const val NAME_NONE = "none"
        const val NAME_BACKGROUND_IMAGE = "background-image"
        const val NAME_BACKGROUND_BLUR = "background-blur"
    }
}
