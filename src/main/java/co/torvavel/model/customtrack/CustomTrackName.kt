package co.torvavel.model.customtrack

import co.torvavel.util.CustomTrackNameSerializer
import kotlinx.serialization.Serializable

/**
 * Name of the custom track.
 *
 * @param name The name of the track.
 */
@Serializable(with = CustomTrackNameSerializer::class)
data class CustomTrackName(val name: String)
