/*
 * Carries a map of remote participant audio levels and delivers it to a listener's audio-level
 * callback.
 */
package co.torvavel

import co.torvavel.model.ParticipantId

internal class RemoteParticipantsAudioLevelNotifier(val audioLevels: Map<ParticipantId, Float>) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onRemoteParticipantsAudioLevel(this.audioLevels)
    }
}
