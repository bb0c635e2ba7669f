package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Adjust video frame rate.
 */
@Serializable
data class FrameRate(var frameRate: Int? = null): Update<FrameRate>
