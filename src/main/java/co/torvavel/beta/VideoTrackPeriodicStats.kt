package co.torvavel.beta

/**
 * Snapshot delivered to onVideoTrackPeriodicStats.
 */
data class VideoTrackPeriodicStats(
    /**
     * Average frames per second.
     */
    val framesPerSecondAverage: Float,

    /**
     * The most recent video frame width received.
     */
    val currentWidth: Int,

    /**
     * The most recent video frame height received.
     */
    val currentHeight: Int
)
