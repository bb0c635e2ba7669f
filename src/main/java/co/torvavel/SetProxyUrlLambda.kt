/*
 * Passes the proxy URL to native code under the given request id.
 */
package co.torvavel

import co.torvavel.model.RequestId

class SetProxyUrlLambda(
	private val client: CallClient,
	private val proxyUrl: String
) : (RequestId) -> Unit {
	override fun invoke(id: RequestId) {
		nativeSetProxyUrl(client.requireNativePtr(), id.id, proxyUrl)
	}
}
