/*
 * Serializable video track settings in which only deviceId and processor may be omitted.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * An omitted processor becomes VideoProcessor.None, but an explicit null stays null.
 */
@Serializable
data class VideoMediaTrackSettings(
    val deviceId: String? = null,
    val width: Int,
    val height: Int,
    val frameRate: Int,
    val facingMode: FacingMode,
    val torch: Boolean,
    val zoom: Double,
    val processor: VideoProcessor? = VideoProcessor.None
)
