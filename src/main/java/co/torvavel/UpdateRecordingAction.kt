/*
 * Deferred request for nativeUpdateRecording, which receives the recording config before the
 * recording ID, the reverse of the constructor's parameter order.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class UpdateRecordingAction(
    private val client: CallClient,
    private val recordingId: String,
    private val recordingConfig: String,
) : ((RequestId) -> Unit) {
    override fun invoke(id: RequestId) {
        nativeUpdateRecording(client.requireNativePtr(), id.id, recordingConfig, recordingId)
    }
}
