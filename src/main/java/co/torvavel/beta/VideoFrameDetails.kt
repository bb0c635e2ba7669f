package co.torvavel.beta

/**
 * Per-frame details passed to onVideoTrackFrameDecoded.
 */
data class VideoFrameDetails(
    /**
     * Decoded frame width.
     */
    val width: Int,
    /**
     * Decoded frame height.
     */
    val height: Int, // decoded frame dimensions
    /**
     * The timestamp of the decoded frame, in nanoseconds.
     */
    val timestampNs: Long
)
