/*
 * Captures one changed participant and passes it to onParticipantUpdated of the listener it is
 * invoked with.
 */
package co.torvavel

import co.torvavel.model.Participant

class ParticipantUpdatedNotifier(private val participant: Participant) :
    (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onParticipantUpdated(participant)
    }
}
