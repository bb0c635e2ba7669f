/*
 * Passes the ICE config string to native code under the given request id.
 */
package co.torvavel

import co.torvavel.model.RequestId

class SetIceConfigLambda(
	private val client: CallClient,
	private val iceConfig: String
) : (RequestId) -> Unit {
	override fun invoke(id: RequestId) {
		nativeSetIceConfig(client.requireNativePtr(), id.id, iceConfig)
	}
}
