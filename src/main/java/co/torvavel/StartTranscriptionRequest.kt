/*
 * Starts transcription. When invoked with a request id, it passes the options string unchanged to
 * native code together with the client's native pointer.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class StartTranscriptionRequest(
    val client: CallClient,
    val options: String
) : (RequestId) -> Unit {
    override operator fun invoke(id: RequestId) {
        client.requireNativePtr().let { clientPtr ->
            nativeStartTranscription(
                clientPtr,
                id.id,
                options
            )
        }
    }
}
