/*
 * Holds a LiveStreamStatus and passes it to a listener's onLiveStreamStarted each time the object
 * is invoked.
 */
package co.torvavel

import co.torvavel.model.livestream.LiveStreamStatus

internal class LiveStreamStartedEvent(
    private val status: LiveStreamStatus,
) : ((CallClientListener) -> Unit) {
    override fun invoke(listener: CallClientListener) {
        listener.onLiveStreamStarted(status)
    }
}
