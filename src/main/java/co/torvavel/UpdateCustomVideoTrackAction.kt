/*
 * Deferred request that, once given a RequestId, calls nativeUpdateCustomVideoTrack with the
 * client's native pointer, the raw id, the track name string and the Long track value.
 */
package co.torvavel

import co.torvavel.model.RequestId
import co.torvavel.model.customtrack.CustomTrackName

internal class UpdateCustomVideoTrackAction(
    private val client: CallClient,
    private val trackName: CustomTrackName,
    private val track: Long,
) : ((RequestId) -> Unit) {
    override fun invoke(id: RequestId) {
        nativeUpdateCustomVideoTrack(client.requireNativePtr(), id.id, trackName.name, track)
    }
}
