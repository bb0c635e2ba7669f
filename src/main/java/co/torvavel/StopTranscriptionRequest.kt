/*
 * Stops transcription. When invoked, it sends the client's native pointer and the request id to
 * native code.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class StopTranscriptionRequest (
    val client: CallClient
) : (RequestId) -> Unit {
    override fun invoke(id: RequestId) {
        client.requireNativePtr().let { clientPtr ->
            nativeStopTranscription(
                clientPtr,
                id.id
            )
        }
    }
}
