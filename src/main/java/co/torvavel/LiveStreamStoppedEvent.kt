/*
 * Carries a stream ID to a listener's onLiveStreamStopped when invoked, with no other data
 * attached.
 */
package co.torvavel

import co.torvavel.model.streaming.StreamId

internal class LiveStreamStoppedEvent(
    private val streamId: StreamId,
) : ((CallClientListener) -> Unit) {
    override fun invoke(listener: CallClientListener) {
        listener.onLiveStreamStopped(streamId)
    }
}
