/*
 * Holds a departed participant together with its reason, and passes both to onParticipantLeft of
 * the listener it is invoked with.
 */
package co.torvavel

import co.torvavel.model.Participant
import co.torvavel.model.ParticipantLeftReason

class ParticipantLeftNotifier(
    private val participant: Participant,
    private val reason: ParticipantLeftReason
) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onParticipantLeft(participant, reason)
    }
}
