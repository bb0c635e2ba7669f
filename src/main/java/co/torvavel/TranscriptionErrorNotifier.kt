/*
 * Passes a stored transcription error text to a listener's error callback.
 */
package co.torvavel

internal class TranscriptionErrorNotifier(val error: String) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onTranscriptionError(this.error)
    }
}
