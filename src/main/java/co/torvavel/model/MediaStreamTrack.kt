package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Information about the video or audio media track
 *
 * @property id Identifier for the represented track
 */
@Serializable
data class MediaStreamTrack(
    val id: String
)
