/*
 * Holds a message string and its sender ID, replaying both to a listener's onAppMessage in that
 * argument order.
 */
package co.torvavel

import co.torvavel.model.ParticipantId

internal class AppMessageEvent(
    private val message: String,
    private val senderId: ParticipantId,
) : ((CallClientListener) -> Unit) {
    override fun invoke(listener: CallClientListener) {
        listener.onAppMessage(message, senderId)
    }
}
