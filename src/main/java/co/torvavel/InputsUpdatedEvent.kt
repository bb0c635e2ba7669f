/*
 * Wraps InputSettings in a function object that forwards them to a listener's onInputsUpdated on
 * each invocation.
 */
package co.torvavel

import co.torvavel.settings.InputSettings

internal class InputsUpdatedEvent(
    private val settings: InputSettings,
) : ((CallClientListener) -> Unit) {
    override fun invoke(listener: CallClientListener) {
        listener.onInputsUpdated(settings)
    }
}
