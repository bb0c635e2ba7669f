/*
 * Function object carrying a CallState that it hands to onCallStateUpdated when invoked with a
 * listener.
 */
package co.torvavel

import co.torvavel.model.CallState

internal class CallStateUpdatedEvent(
    private val state: CallState,
) : ((CallClientListener) -> Unit) {
    override fun invoke(listener: CallClientListener) {
        listener.onCallStateUpdated(state)
    }
}
