/*
 * Keeps one transcription message and delivers it to the transcription-message callback of the
 * listener it is invoked with.
 */
package co.torvavel

import co.torvavel.model.transcription.TranscriptionMessageData

internal class TranscriptionMessageNotifier(val message: TranscriptionMessageData) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onTranscriptionMessage(this.message)
    }
}
