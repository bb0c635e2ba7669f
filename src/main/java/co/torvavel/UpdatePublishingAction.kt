/*
 * Deferred request that passes the publishing string and the received request id to
 * nativeUpdatePublishing via the client's native pointer.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class UpdatePublishingAction(
    private val client: CallClient,
    private val publishing: String,
) : ((RequestId) -> Unit) {
    override fun invoke(id: RequestId) {
        nativeUpdatePublishing(client.requireNativePtr(), id.id, publishing)
    }
}
