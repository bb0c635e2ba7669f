/*
 * Captures an AvailableDevices value as a function object that passes it to
 * onAvailableDevicesUpdated whenever it is invoked.
 */
package co.torvavel

import co.torvavel.model.AvailableDevices

internal class AvailableDevicesUpdatedEvent(
    private val devices: AvailableDevices,
) : ((CallClientListener) -> Unit) {
    override fun invoke(listener: CallClientListener) {
        listener.onAvailableDevicesUpdated(devices)
    }
}
