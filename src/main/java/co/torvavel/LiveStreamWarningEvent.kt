/*
 * Pairs a stream ID with a warning message and forwards both, in that order, to
 * onLiveStreamWarning when invoked with a listener.
 */
package co.torvavel

import co.torvavel.model.streaming.StreamId

internal class LiveStreamWarningEvent(
    private val streamId: StreamId,
    private val warningMessage: String,
) : ((CallClientListener) -> Unit) {
    override fun invoke(listener: CallClientListener) {
        listener.onLiveStreamWarning(streamId, warningMessage)
    }
}
