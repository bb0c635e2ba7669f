package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Video and audio constraints.
 *
 * @param video Constraints for video, defaults to null
 * @param audio Constraints for audio, defaults to null
 */
@Serializable
data class MediaConstraints(
    val video: VideoConstraints? = null,
    val audio: AudioConstraints? = null,
)
