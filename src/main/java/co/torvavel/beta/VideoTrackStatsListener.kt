package co.torvavel.beta

/**
 * Both callbacks default to no-ops, so subclasses override only what they need.
 */
abstract class VideoTrackStatsListener {

    /**
     * Called when a frame is decoded.
     *
     * @param details Information about the frame.
     */
    open fun onVideoTrackFrameDecoded(details: VideoFrameDetails) {}

    /**
     * Called periodically with stats about the video track.
     *
     * @param stats Stats about the video track.
     */
    open fun onVideoTrackPeriodicStats(stats: VideoTrackPeriodicStats) {}
}
