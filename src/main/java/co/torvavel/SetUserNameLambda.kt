/*
 * Passes the user name to native code under the given request id.
 */
package co.torvavel

import co.torvavel.model.RequestId

class SetUserNameLambda(
	private val client: CallClient,
	private val userName: String
) : (RequestId) -> Unit {
	override fun invoke(id: RequestId) {
		nativeSetUserName(client.requireNativePtr(), id.id, userName)
	}
}
