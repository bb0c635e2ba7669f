/*
 * Starts observing the audio levels of remote participants. When invoked with a request id, it
 * passes the interval to native code, and a null interval is sent as 0.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class StartRemoteAudioLevelRequest(
    val client: CallClient,
    val interval: Long?
) : (RequestId) -> Unit {
    override operator fun invoke(id: RequestId) {
        client.requireNativePtr().let { clientPtr ->
            nativeStartRemoteParticipantsAudioLevelObserver(
                clientPtr,
                id.id,
                interval ?: 0
            )
        }
    }
}
