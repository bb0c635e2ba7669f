/*
 * Holds an optional update for each publishing source. Camera, microphone and screen video each
 * take an Update serialized through UpdateSerializer. Custom video and audio tracks are maps keyed
 * by CustomTrackName, with keys serialized through CustomTrackNameSerializer. The nested Builder
 * collects values through chained with-calls, each returning the same builder, and build() makes
 * one instance from them.
 */
package co.torvavel.settings

import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.util.CustomTrackNameSerializer
import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

@Serializable
data class PublishingSettingsUpdate
@OptIn(ExperimentalSerializationApi::class)
constructor(
        val camera: @Serializable(with = UpdateSerializer::class) Update<CameraPublishingSettingsUpdate>? = null,
        val microphone: @Serializable(with = UpdateSerializer::class) Update<MicrophonePublishingSettingsUpdate>? = null,
        val customVideo: Map<@Serializable(CustomTrackNameSerializer::class) CustomTrackName, CustomVideoTrackPublishingSettingsUpdate>? = null,
        val customAudio: Map<@Serializable(CustomTrackNameSerializer::class) CustomTrackName, CustomAudioTrackPublishingSettingsUpdate>? = null,
        val screenVideo: @Serializable(with = UpdateSerializer::class) Update<ScreenVideoPublishingSettingsUpdate>? = null,

) : Update<PublishingSettingsUpdate> {
    class Builder {

        private var camera: Update<CameraPublishingSettingsUpdate>? = null
        private var microphone: Update<MicrophonePublishingSettingsUpdate>? = null
        private val customVideo: HashMap<CustomTrackName, CustomVideoTrackPublishingSettingsUpdate> =
                hashMapOf()
        private val customAudio: HashMap<CustomTrackName, CustomAudioTrackPublishingSettingsUpdate> =
                hashMapOf()

        /**
         * screenVideo is not passed, so a built update keeps its null default there. Both custom
         * maps are always passed, so they are never null in a built update, only empty when no
         * track was added.
         */
        fun build(): PublishingSettingsUpdate = PublishingSettingsUpdate(
                camera,
                microphone,
                customVideo,
                customAudio
        )

        fun withMicrophone(value: Update<MicrophonePublishingSettingsUpdate>): Builder {
            microphone = value
            return this
        }
        /**
         * Stores the Update returned by StateBoolean.from and replaces any earlier microphone
         * value, so the last with-call wins.
         */
        fun withMicrophone(enabled: Boolean): Builder {
            microphone = StateBoolean.from(enabled)
            return this
        }

        fun withCamera(value: Update<CameraPublishingSettingsUpdate>): Builder {
            this.camera = value
            return this
        }
        /**
         * Same as withMicrophone(Boolean): replaces any camera value set before.
         */
        fun withCamera(enabled: Boolean): Builder {
            this.camera = StateBoolean.from(enabled)
            return this
        }

        fun withCustomVideo(
                name: CustomTrackName,
                settings: CustomVideoTrackPublishingSettingsUpdate
        ): Builder {
            // Adding a name twice keeps only the last settings for it.
            this.customVideo[name] = settings
            return this
        }

        fun withCustomAudio(
                name: CustomTrackName,
                settings: CustomAudioTrackPublishingSettingsUpdate
        ): Builder {
            // Same rule as custom video: a repeated name overwrites.
            this.customAudio[name] = settings
            return this
        }
    }
}
