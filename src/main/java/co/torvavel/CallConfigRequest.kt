/*
 * Requests the configuration for a call id. When invoked with a request id, it passes the call id
 * and token string to native code, and a missing token is sent as null.
 */
package co.torvavel

import co.torvavel.model.MeetingToken
import co.torvavel.model.RequestId

internal class CallConfigRequest(
    val client: CallClient,
    val callId: String,
    val token: MeetingToken?
) : (RequestId) -> Unit {
    override operator fun invoke(id: RequestId) {
        client.requireNativePtr().let { clientPtr ->
            nativeCallConfigFor(
                clientPtr,
                id.id,
                callId,
                token?.token
            )
        }
    }
}
