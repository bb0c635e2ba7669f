/*
 * Describes a partial change to media subscription settings and a builder that assembles one. Each
 * of the four fixed tracks (microphone, camera, screen audio, screen video) holds an optional
 * nested Update, written through UpdateSerializer. Custom tracks are maps from CustomTrackName to
 * audio or video settings updates. The Builder keeps mutable state, the with-methods fill it in,
 * and build() turns it into an instance.
 */
package co.torvavel.settings.subscription

import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.settings.Update
import co.torvavel.util.CustomTrackNameSerializer
import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

/**
 * The class implements Update of its own type, so a whole instance can itself be passed wherever
 * an Update is expected; every property defaults to null, so a directly constructed instance sets
 * only what is given.
 */
@Serializable
public data class MediaSubscriptionSettingsUpdate(
    @Serializable(UpdateSerializer::class)
    public val microphone: Update<AudioSubscriptionSettingsUpdate>? = null,
    @Serializable(UpdateSerializer::class)
    public val camera: Update<VideoSubscriptionSettingsUpdate>? = null,
    @Serializable(UpdateSerializer::class)
    public val screenAudio: Update<AudioSubscriptionSettingsUpdate>? = null,
    @Serializable(UpdateSerializer::class)
    public val screenVideo: Update<VideoSubscriptionSettingsUpdate>? = null,
    public val customAudio: Map<@Serializable(CustomTrackNameSerializer::class) CustomTrackName, AudioSubscriptionSettingsUpdate>? = null,
    public val customVideo: Map<@Serializable(CustomTrackNameSerializer::class) CustomTrackName, VideoSubscriptionSettingsUpdate>? = null,
) : Update<MediaSubscriptionSettingsUpdate> {
    public class Builder() {
        /**
         * Each fixed-track field is set by either of two overloads, and the last call on a builder
         * decides its value.
         */
        private var microphone: Update<AudioSubscriptionSettingsUpdate>? = null
        private var camera: Update<VideoSubscriptionSettingsUpdate>? = null
        private var screenAudio: Update<AudioSubscriptionSettingsUpdate>? = null
        private var screenVideo: Update<VideoSubscriptionSettingsUpdate>? = null
        /**
         * Keyed by track name, so calling withCustomAudio again with an equal name replaces the
         * earlier settings rather than adding a second entry.
         */
        private val customAudio = HashMap<CustomTrackName, AudioSubscriptionSettingsUpdate>()
        private val customVideo = HashMap<CustomTrackName, VideoSubscriptionSettingsUpdate>()

        /**
         * Custom maps are passed as copies of the builder's HashMaps, so they are empty rather
         * than null when no custom track was added, and later with-calls on the same builder do
         * not change a built object.
         */
        public fun build(): MediaSubscriptionSettingsUpdate =
            MediaSubscriptionSettingsUpdate(
                microphone,
                camera,
                screenAudio,
                screenVideo,
                HashMap(customAudio),
                HashMap(customVideo)
            )

        public fun withMicrophone(value: Update<AudioSubscriptionSettingsUpdate>): Builder =
            apply { this.microphone = value }

        /**
         * The state is converted through SubscriptionStateUpdate.from and stored in the same field
         * as the Update overload above. For example, withMicrophone(update) followed by
         * withMicrophone(state) keeps only the converted state.
         */
        public fun withMicrophone(value: SubscriptionState): Builder =
            apply { this.microphone = SubscriptionStateUpdate.from(value) }

        public fun withCamera(value: Update<VideoSubscriptionSettingsUpdate>): Builder =
            apply { this.camera = value }

        public fun withCamera(value: SubscriptionState): Builder =
            apply { this.camera = SubscriptionStateUpdate.from(value) }

        public fun withScreenAudio(value: Update<AudioSubscriptionSettingsUpdate>): Builder =
            apply { this.screenAudio = value }

        public fun withScreenAudio(value: SubscriptionState): Builder =
            apply { this.screenAudio = SubscriptionStateUpdate.from(value) }

        public fun withScreenVideo(value: Update<VideoSubscriptionSettingsUpdate>): Builder =
            apply { this.screenVideo = value }

        public fun withScreenVideo(value: SubscriptionState): Builder =
            apply { this.screenVideo = SubscriptionStateUpdate.from(value) }

        /**
         * Entries go into the builder's own map, which build() copies, so adding a name after
         * build() only affects later builds.
         */
        public fun withCustomVideo(
            name: CustomTrackName,
            settings: VideoSubscriptionSettingsUpdate
        ): Builder =
            apply { this.customVideo[name] = settings }

        public fun withCustomAudio(
            name: CustomTrackName,
            settings: AudioSubscriptionSettingsUpdate
        ): Builder =
            apply { this.customAudio[name] = settings }
    }
}
