/*
 * Sends an app message through native code under the given request id, and a null participant id
 * is passed as null.
 */
package co.torvavel

import co.torvavel.model.ParticipantId
import co.torvavel.model.RequestId

class SendAppMessageLambda(
	private val client: CallClient,
	private val message: String,
	private val participantId: ParticipantId?
) : (RequestId) -> Unit {
	override fun invoke(id: RequestId) {
		nativeSendAppMessage(client.requireNativePtr(), id.id, message, participantId?.uuid?.toString())
	}
}
