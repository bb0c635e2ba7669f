/*
 * Serializable full set of publishing settings, with fixed entries for camera, microphone and
 * screen video, plus custom video and audio tracks keyed by CustomTrackName.
 */
package co.torvavel.settings

import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.util.CustomTrackNameSerializer
import kotlinx.serialization.Serializable

@Serializable
data class PublishingSettings(
    val camera: CameraPublishingSettings,
    val microphone: MicrophonePublishingSettings,
    val customVideo: Map<@Serializable(CustomTrackNameSerializer::class) CustomTrackName, CustomVideoTrackPublishingSettings>,
    val customAudio: Map<@Serializable(CustomTrackNameSerializer::class) CustomTrackName, CustomAudioTrackPublishingSettings>,
    val screenVideo: ScreenVideoPublishingSettings,
)
