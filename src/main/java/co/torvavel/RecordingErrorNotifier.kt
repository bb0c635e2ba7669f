/*
 * Captures a stream id and error message and passes both to the recording-error callback of any
 * listener it is invoked with.
 */
package co.torvavel

import co.torvavel.model.streaming.StreamId

internal class RecordingErrorNotifier(
    val streamId: StreamId,
    val message: String
) : (CallClientListener)->Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onRecordingError(this.streamId, this.message)
    }
}
