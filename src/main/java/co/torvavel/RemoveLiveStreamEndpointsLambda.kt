/*
 * Removes preconfigured live-stream endpoints through native code for the given request id.
 */
package co.torvavel

import co.torvavel.model.RequestId
import co.torvavel.model.livestream.LiveStreamEndpoints
import co.torvavel.model.streaming.StreamId

class RemoveLiveStreamEndpointsLambda(
	private val client: CallClient,
	private val preconfigured: LiveStreamEndpoints.Preconfigured,
	private val streamId: StreamId?
) : (RequestId) -> Unit {
	override fun invoke(id: RequestId) {
		// The endpoints go to native code as JSON from the client's serializer, and a null stream
		// id is passed as null.
		nativeRemoveLiveStreamingEndpoints(
			client.requireNativePtr(),
			id.id,
			client.json.encodeToString(LiveStreamEndpoints.Preconfigured.serializer(), preconfigured),
			streamId?.id?.toString()
		)
	}
}
