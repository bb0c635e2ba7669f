package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Update form of the maximum video quality, for sending and for receiving.
 */
@Serializable
enum class VideoMaxQualityUpdate : Update<VideoMaxQualityUpdate> {
    /**
     * Its own update type, so each constant is a complete update.
     */
    low,
    medium,
    high
}
