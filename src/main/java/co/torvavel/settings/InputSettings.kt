/*
 * Groups camera, microphone, screen video and named custom track input settings into one mutable
 * value that kotlinx.serialization can encode and decode.
 */
package co.torvavel.settings

import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.util.CustomTrackNameSerializer
import kotlinx.serialization.Serializable

/**
 * The custom video and audio map keys are written through CustomTrackNameSerializer rather than a
 * default serializer for CustomTrackName.
 */
@Serializable
public data class InputSettings(
    public var camera: CameraInputSettings,
    public var microphone: MicrophoneInputSettings,
    public var customVideo: Map<@Serializable(with = CustomTrackNameSerializer::class) CustomTrackName, CustomTrackInputSettings>,
    public var customAudio: Map<@Serializable(with = CustomTrackNameSerializer::class) CustomTrackName, CustomTrackInputSettings>,
    public var screenVideo: ScreenVideoInputSettings,
)
