/*
 * Stores a stream id and reports it through the recording-stopped callback of whichever listener
 * is passed in.
 */
package co.torvavel

import co.torvavel.model.streaming.StreamId

internal class RecordingStoppedNotifier(val streamId: StreamId) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onRecordingStopped(this.streamId)
    }
}
