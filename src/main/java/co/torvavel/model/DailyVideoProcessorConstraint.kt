package co.torvavel.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Constraint used to apply a video processor such as background blur or image replacement
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
@JsonClassDiscriminator("processor")
public sealed class DailyVideoProcessorConstraint {

    /**
     * Constraint used to apply a background blur video processor.
     *
     * @property strength Degree to which the constraint should blur the video
     */
    @Serializable
    @SerialName("backgroundBlur")
    public data class BackgroundBlur(val strength: Double) : DailyVideoProcessorConstraint()

    /**
     * Constraint used to apply a background image video processor
     *
     * @property path The path to a file to use for the background.
     */
    @Serializable
    @SerialName("backgroundImage")
    public data class BackgroundImage(val path: String) : DailyVideoProcessorConstraint()
}
