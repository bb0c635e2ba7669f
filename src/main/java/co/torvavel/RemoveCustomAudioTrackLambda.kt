/*
 * Removes the named custom audio track through native code, tagging the call with the supplied
 * request id.
 */
package co.torvavel

import co.torvavel.model.RequestId
import co.torvavel.model.customtrack.CustomTrackName

class RemoveCustomAudioTrackLambda(
	private val client: CallClient,
	private val trackName: CustomTrackName,
) : (RequestId) -> Unit {
	override fun invoke(id: RequestId) {
		nativeRemoveCustomAudioTrack(client.requireNativePtr(), id.id, trackName.name)
	}
}
