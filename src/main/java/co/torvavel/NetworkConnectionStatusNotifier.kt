/*
 * Captures one connection status update and delivers it to onNetworkConnectionStatusUpdated of
 * whichever listener it is invoked with.
 */
package co.torvavel

import co.torvavel.model.NetworkConnectionStatusUpdate

class NetworkConnectionStatusNotifier(private val statusUpdate: NetworkConnectionStatusUpdate) :
    (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onNetworkConnectionStatusUpdated(statusUpdate)
    }
}
