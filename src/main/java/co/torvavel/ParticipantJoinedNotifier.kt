/*
 * Captures one joined participant and passes it to onParticipantJoined of the listener it is
 * invoked with.
 */
package co.torvavel

import co.torvavel.model.Participant

class ParticipantJoinedNotifier(private val participant: Participant) :
    (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onParticipantJoined(participant)
    }
}
