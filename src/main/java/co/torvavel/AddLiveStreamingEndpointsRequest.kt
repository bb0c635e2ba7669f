/*
 * Adds preconfigured live streaming endpoints. When invoked with a request id, it encodes the
 * endpoints to JSON with the client's serializer and passes them to native code.
 */
package co.torvavel

import co.torvavel.model.RequestId
import co.torvavel.model.livestream.LiveStreamEndpoints
import co.torvavel.model.streaming.StreamId

internal class AddLiveStreamingEndpointsRequest(
    val client: CallClient,
    val preconfigured: LiveStreamEndpoints.Preconfigured,
    val streamId: StreamId?
) : (RequestId) -> Unit {
    override fun invoke(id: RequestId) {
        client.requireNativePtr().let { clientPtr ->
            val preconfiguredJson = client.json.encodeToString(LiveStreamEndpoints.Preconfigured.serializer(), preconfigured)
            nativeAddLiveStreamingEndpoints(
                clientPtr,
                id.id,
                preconfiguredJson,
                streamId?.id?.toString()
            )
        }
    }
}
