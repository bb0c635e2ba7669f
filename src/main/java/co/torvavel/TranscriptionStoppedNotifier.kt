/*
 * Reports a stopped transcription to a listener, together with the participant id and whether the
 * stop was forced.
 */
package co.torvavel

import co.torvavel.model.ParticipantId

internal class TranscriptionStoppedNotifier(val participantId: ParticipantId, val isForced: Boolean) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        // Both values are passed through unchanged.
        listener.onTranscriptionStopped(this.participantId, this.isForced)
    }
}
