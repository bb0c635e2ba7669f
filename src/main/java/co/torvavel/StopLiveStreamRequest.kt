/*
 * Stops a live stream. When invoked with a request id, it calls native code, and a null stream id
 * is passed as a null string.
 */
package co.torvavel

import co.torvavel.model.RequestId
import co.torvavel.model.streaming.StreamId

internal class StopLiveStreamRequest (
    val client: CallClient,
    val streamId: StreamId?
) : (RequestId) -> Unit {
    override fun invoke(id: RequestId) {
        client.requireNativePtr().let { clientPtr ->
            nativeStopLiveStream(
                clientPtr,
                id.id,
                streamId?.id?.toString()
            )
        }
    }
}
