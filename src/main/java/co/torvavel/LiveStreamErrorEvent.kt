/*
 * Pairs a stream ID with its error message and delivers both, in that order, to onLiveStreamError
 * when invoked with a listener.
 */
package co.torvavel

import co.torvavel.model.streaming.StreamId

internal class LiveStreamErrorEvent(
    private val streamId: StreamId,
    private val errorMessage: String,
) : ((CallClientListener) -> Unit) {
    override fun invoke(listener: CallClientListener) {
        listener.onLiveStreamError(streamId, errorMessage)
    }
}
