package co.torvavel.settings.subscription

import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.util.CustomTrackNameSerializer
import kotlinx.serialization.Serializable

/**
 * Specifies detailed subscription settings for each media track/source.
 *
 * @property microphone Audio subscription settings for microphone (standard) tracks.
 * @property camera Video subscription settings for cam (standard) tracks.
 * @property screenAudio Audio subscription settings for screen/window audio (standard).
 * @property screenVideo Video subscription settings for screen/window (standard).
 * @property customAudio Audio subscription settings for custom audio tracks.
 * @property customVideo Video subscription settings for custom video tracks.
 */
@Serializable
data class MediaSubscriptionSettings(
    val microphone: AudioSubscriptionSettings,
    val camera: VideoSubscriptionSettings,
    val screenAudio: AudioSubscriptionSettings,
    val screenVideo: VideoSubscriptionSettings,
    val customAudio: Map<@Serializable(with = CustomTrackNameSerializer::class) CustomTrackName, AudioSubscriptionSettings>,
    val customVideo: Map<@Serializable(with = CustomTrackNameSerializer::class) CustomTrackName, VideoSubscriptionSettings>,
)
