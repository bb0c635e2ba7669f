/*
 * Serializable record of a bitrate cap, a framerate cap and a resolution downscale factor.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class VideoEncodingSettings(
    val maxBitrate: Int,
    val maxFramerate: Float,
    val scaleResolutionDownBy: Float
)
