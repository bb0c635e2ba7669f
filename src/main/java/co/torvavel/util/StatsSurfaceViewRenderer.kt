/*
 * Renders video as SurfaceViewRenderer does, and also tells listeners each frame's rotated size
 * and timestamp. Once more than five seconds have passed since the last report, it also sends the
 * average frame rate and the current size. Counting happens on the thread that calls onFrame,
 * while the listener list is read and changed only inside MainThreadUtil.postOrRun blocks.
 */
package co.torvavel.util

import android.content.Context
import android.os.SystemClock
import co.torvavel.beta.VideoFrameDetails
import co.torvavel.beta.VideoTrackPeriodicStats
import co.torvavel.beta.VideoTrackStatsListener
import co.torvavel.webrtc.SurfaceViewRenderer
import co.torvavel.webrtc.VideoFrame

internal class StatsSurfaceViewRenderer(
    context: Context,
) : SurfaceViewRenderer(context) {
    private val statsListeners = mutableListOf<VideoTrackStatsListener>()

    /**
     * Stays null until the first frame, which starts the first five-second window.
     */
    private var lastStatsTimeNs: Long? = null
    private var frameCount: Int = 0

    fun addVideoTrackStatsListener(listener: VideoTrackStatsListener) =
        MainThreadUtil.postOrRun {
            statsListeners.add(listener)
        }

    fun removeVideoTrackStatsListener(listener: VideoTrackStatsListener) =
        MainThreadUtil.postOrRun {
            statsListeners.remove(listener)
        }

    override fun onFrame(frame: VideoFrame) {
        super.onFrame(frame)

        val frameDetails =
            VideoFrameDetails(
                width = frame.rotatedWidth,
                height = frame.rotatedHeight,
                timestampNs = frame.timestampNs,
            )

        // Determine if stats should be emitted.
        // Emitted once more than five seconds have passed.
        var periodicStats: VideoTrackPeriodicStats? = null
        val currentTimeNs = SystemClock.elapsedRealtimeNanos()
        lastStatsTimeNs = lastStatsTimeNs ?: currentTimeNs
        val elapsedNanos = currentTimeNs - lastStatsTimeNs!!
        if (elapsedNanos > 5000000000L) { // 5 seconds
            val elapsedSeconds = elapsedNanos.toDouble() / 1000000000
            // Example: 160 frames over 5.2 s gives about 30.8 fps. frameCount is increased after
            // this check, so the frame that closes a window counts toward the next one.
            val framesPerSecond = frameCount / elapsedSeconds

            lastStatsTimeNs = currentTimeNs
            frameCount = 0

            periodicStats =
                VideoTrackPeriodicStats(
                    framesPerSecondAverage = framesPerSecond.toFloat(),
                    currentWidth = frame.rotatedWidth,
                    currentHeight = frame.rotatedHeight,
                )
        }

        frameCount++

        MainThreadUtil.postOrRun {
            for (listener in statsListeners) {
                listener.onVideoTrackFrameDecoded(frameDetails)

                // Periodic stats are emitted less often, check if any were created.
                if (periodicStats != null) {
                    listener.onVideoTrackPeriodicStats(periodicStats)
                }
            }
        }
    }
}
