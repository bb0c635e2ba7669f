/*
 * Stops the local audio level observer. When invoked, it passes only the client's native pointer
 * and the request id to native code.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class StopLocalAudioLevelObserverRequest(
    val client: CallClient
) : (RequestId) -> Unit {
    override operator fun invoke(id: RequestId) =
        client.requireNativePtr().let { clientPtr ->
            nativeStopLocalAudioLevelObserver(
                clientPtr,
                id.id
            )
        }
}
