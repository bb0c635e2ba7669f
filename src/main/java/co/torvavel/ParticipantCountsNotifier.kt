package co.torvavel

import co.torvavel.model.ParticipantCounts

/**
 * Captures one ParticipantCounts value and passes it to onParticipantCountsUpdated of the listener
 * it is invoked with.
 */
class ParticipantCountsNotifier(private val counts: ParticipantCounts) :
    (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onParticipantCountsUpdated(counts)
    }
}
