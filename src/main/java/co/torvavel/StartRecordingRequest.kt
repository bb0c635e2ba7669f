/*
 * Starts a recording. When invoked with a request id, it passes the client's native pointer, the
 * id and the options string to native code unchanged.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class StartRecordingRequest(
    val client: CallClient,
    val recordingOptions: String
) : (RequestId) -> Unit {
    override operator fun invoke(id: RequestId) =
        client.requireNativePtr()
            .let { clientPtr ->
                nativeStartRecording(
                    clientPtr,
                    id.id,
                    recordingOptions
                )
            }
}
