package co.torvavel.internal.screen

import android.content.Intent
import android.media.projection.MediaProjection
import android.os.SystemClock
import android.util.Log
import co.torvavel.webrtc.ScreenCapturerAndroid
import co.torvavel.webrtc.VideoFrame

/**
 * A class that replicates the current behavior of ScreenCapturerAndroid, and overrides the
 * [onFrame] method.
 *
 * When a frame arrives with the same source timestamp as the last one, this class reuses that
 * frame with a new timestamp, taking into account the time between the original arrival and the
 * new frame that just arrived.
 */
class DailyScreenCapturerAndroid(
    mediaProjectionPermissionResultData: Intent,
    mediaProjectionCallback: MediaProjection.Callback
) : ScreenCapturerAndroid(mediaProjectionPermissionResultData, mediaProjectionCallback) {

    /**
     * Long.MIN_VALUE makes the first frame always take the new-timestamp path.
     */
    private var lastSourceTimestampNs: Long = Long.MIN_VALUE
    private var lastArrivalTimeNs: Long = 0L

    private val logTag = "DailyScreenCapturerAndroid"

    override fun onFrame(originalFrame: VideoFrame) {
        // We use this to check if we are receiving a frame with a source timestamp that hasn't
        // changed while the arrival time has been increasing.
        val sourceTimestampNs = originalFrame.timestampNs
        // Monotonic clock, so arrival deltas stay non-negative across wall-clock changes.
        val arrivalTimeNs = SystemClock.elapsedRealtimeNanos()

        val frame =
            if (sourceTimestampNs == lastSourceTimestampNs) {
                VideoFrame(
                    originalFrame.buffer,
                    originalFrame.rotation,
                    lastSourceTimestampNs + (arrivalTimeNs - lastArrivalTimeNs)
                ).also { Log.i(logTag, "Creating a new frame based on the last one, just changing the timestamp.") }
            } else {
                // Only a new source timestamp resets the baseline, so repeated frames keep
                // measuring from the first arrival of that timestamp.
                lastSourceTimestampNs = sourceTimestampNs
                lastArrivalTimeNs = arrivalTimeNs
                originalFrame
            }

        super.onFrame(frame)
    }
}
