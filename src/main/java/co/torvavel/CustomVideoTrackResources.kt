/*
 * Builds a video track for a custom video source. It creates a source with the shared factory,
 * reports its capturer as started, and hands the capturer observer and UUID to the custom source.
 * It then wraps the source in a track named by the UUID.
 */
package co.torvavel

import co.torvavel.context.CallClientSharedContext
import co.torvavel.model.customtrack.CustomVideoSource
import co.torvavel.webrtc.VideoTrack
import java.util.UUID

internal class CustomVideoTrackResources(
    uuid: UUID,
    val source: CustomVideoSource,
) {
    val videoTrack : VideoTrack
    init {
        val factory = CallClientSharedContext.getPeerConnectionFactory()!!
        val videoSource = factory.createVideoSource(false, false)
        videoSource.capturerObserver.onCapturerStarted(true)
        source.internalInit(uuid, videoSource.capturerObserver)

        videoTrack = factory.createVideoTrack(uuid.toString(), videoSource)
    }
}
