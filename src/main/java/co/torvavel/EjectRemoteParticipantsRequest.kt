/*
 * Asks native code to eject remote participants, passing the participant ids unchanged as a single
 * string prepared by the caller.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class EjectRemoteParticipantsRequest(
    val client: CallClient,
    val participantIds: String ) : (RequestId) -> Unit {
    override operator fun invoke(id: RequestId) {
        client.requireNativePtr().let { clientPtr ->
            nativeEjectRemoteParticipants(
                clientPtr, id.id, participantIds)
        }
    }
}
