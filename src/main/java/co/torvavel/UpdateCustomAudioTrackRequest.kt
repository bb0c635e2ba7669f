package co.torvavel

import co.torvavel.model.RequestId
import co.torvavel.model.customtrack.CustomTrackName

/**
 * Replaces the native track of an existing custom audio track, identified by name.
 */
internal class UpdateCustomAudioTrackRequest(
    val client: CallClient,
    val trackName: CustomTrackName,
    val track: Long
) : (RequestId) -> Unit {
    override operator fun invoke(id: RequestId) {
        client.requireNativePtr().let { clientPtr ->
            nativeUpdateCustomAudioTrack(
                clientPtr,
                id.id,
                trackName.name,
                track
            )
        }
    }
}
