package co.torvavel

import co.torvavel.model.RequestId

internal class AudioLevelObserverLambda(private val client: CallClient, private val interval: Long?): (RequestId) -> Unit {

    override fun invoke(requestId: RequestId) {
        // This obtains the native client pointer before the observer is started.
        val clientRef = client.requireNativePtr()
        // A null interval is passed to the native observer as 0 ms.
        val intervalMs = interval ?: 0L
        nativeStartLocalAudioLevelObserver(clientRef, requestId.id, intervalMs)
    }
}
