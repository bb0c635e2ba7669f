/*
 * Sends a native leave request tagged with the given request id.
 */
package co.torvavel

import co.torvavel.model.RequestId

class LeaveCallLambda(
	private val client: CallClient
) : (RequestId) -> Unit {
	override fun invoke(id: RequestId) {
		nativeLeave(client.requireNativePtr(), id.id)
	}
}
