/*
 * Captures a nullable participant and, when invoked with a listener, forwards it unchanged to
 * onActiveSpeakerChanged.
 */
package co.torvavel

import co.torvavel.model.Participant

internal class ActiveSpeakerChangedEvent(
    private val participant: Participant?,
) : ((CallClientListener) -> Unit) {
    override fun invoke(listener: CallClientListener) {
        listener.onActiveSpeakerChanged(participant)
    }
}
