/*
 * Keeps a recording status and hands it to each listener's recording-started callback when
 * invoked.
 */
package co.torvavel

import co.torvavel.model.recording.RecordingStatus

internal class RecordingStartedNotifier(val status: RecordingStatus) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onRecordingStarted(this.status)
    }
}
