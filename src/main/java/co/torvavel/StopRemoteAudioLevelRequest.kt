/*
 * Stops observing the audio levels of remote participants. When invoked, it sends only the
 * client's native pointer and the request id to native code.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class StopRemoteAudioLevelRequest(
    val client: CallClient
) : (RequestId) -> Unit {
    override operator fun invoke(id: RequestId) {
        client.requireNativePtr().let { clientPtr ->
            nativeStopRemoteParticipantsAudioLevelObserver(
                clientPtr,
                id.id
            )
        }
    }
}
