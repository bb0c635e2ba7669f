/*
 * Deferred request that forwards the remote participants string and the received request id to
 * nativeUpdateRemoteParticipants through the client's native pointer.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class UpdateRemoteParticipantsAction(
    private val client: CallClient,
    private val remoteParticipants: String,
) : ((RequestId) -> Unit) {
    override fun invoke(id: RequestId) {
        nativeUpdateRemoteParticipants(client.requireNativePtr(), id.id, remoteParticipants)
    }
}
