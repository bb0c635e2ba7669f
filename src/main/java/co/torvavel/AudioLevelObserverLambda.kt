/*
 * Starts the native local audio level observer for a request id when invoked, sending a null
 * interval as zero.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class AudioLevelObserverLambda(private val client: CallClient, private val interval: Long?): (RequestId) -> Unit {

    override fun invoke(requestId: RequestId) {
        nativeStartLocalAudioLevelObserver(client.requireNativePtr(), requestId.id, interval ?: 0L)
    }
}
