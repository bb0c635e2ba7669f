/*
 * Holds the arguments for adding a custom video track and, when invoked with a request id, passes
 * them with the client's native pointer to the native add call.
 */
package co.torvavel

import co.torvavel.model.RequestId
import co.torvavel.model.customtrack.CustomTrackName

internal class AddCustomVideoTrackRequest(
    val client: CallClient,
    val trackName: CustomTrackName,
    val track: Long
) : (RequestId) -> Unit {
    override operator fun invoke(id: RequestId) {
        client.requireNativePtr().let { clientPtr ->
            nativeAddCustomVideoTrack(
                clientPtr,
                id.id,
                trackName.name,
                track
            )
        }
    }
}
