/*
 * Deferred request that encodes StreamingUpdateSettings to a JSON string with the client's json
 * instance at invoke time and passes it to nativeUpdateLiveStream.
 */
package co.torvavel

import co.torvavel.model.RequestId
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingUpdateSettings

internal class UpdateLiveStreamAction(
    private val client: CallClient,
    private val settings: StreamingUpdateSettings,
    private val streamId: StreamId?,
) : ((RequestId) -> Unit) {
    override fun invoke(id: RequestId) {
        // A null stream ID reaches the native call as null; otherwise its id field is converted
        // with toString.
        nativeUpdateLiveStream(
            client.requireNativePtr(),
            id.id,
            client.json.encodeToString(StreamingUpdateSettings.serializer(), settings),
            streamId?.id?.toString(),
        )
    }
}
