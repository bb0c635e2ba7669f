/*
 * Holds a transcription status and passes it to a listener's transcription-started callback on
 * invocation.
 */
package co.torvavel

import co.torvavel.model.transcription.TranscriptionStatus

internal class TranscriptionStartedNotifier(val status: TranscriptionStatus) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onTranscriptionStarted(this.status)
    }
}
