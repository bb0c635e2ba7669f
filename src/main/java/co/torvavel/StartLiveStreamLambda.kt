/*
 * Starts a live stream through native code, passing the properties string unchanged.
 */
package co.torvavel

import co.torvavel.model.RequestId

class StartLiveStreamLambda(
	private val client: CallClient,
	private val properties: String
) : (RequestId) -> Unit {
	override fun invoke(id: RequestId) {
		nativeStartLiveStream(client.requireNativePtr(), id.id, properties)
	}
}
