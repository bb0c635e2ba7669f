/*
 * Describes a serializable change to a custom audio track's publishing flag and send settings,
 * with each field defaulting to null when left unset. Builder collects values through chained
 * calls and build copies them into an immutable instance.
 */
package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

@Serializable
public data class CustomAudioTrackPublishingSettingsUpdate(
    @Serializable(with = UpdateSerializer::class)
    val isPublishing: Update<StateBoolean>? = null,
    @Serializable(with = UpdateSerializer::class)
    val sendSettings: Update<AudioSendSettingsUpdate>? = null,
) : Update<CustomAudioTrackPublishingSettingsUpdate> {
    public class Builder {
        private var publishing: Update<StateBoolean>? = null
        private var sendSettings: Update<AudioSendSettingsUpdate>? = null

        /**
         * Both withPublishing overloads write the same field, so whichever is called last wins.
         */
        public fun withPublishing(value: Update<StateBoolean>): Builder {
            this.publishing = value
            return this
        }

        /**
         * Converts a plain Boolean with StateBoolean.from before storing it.
         */
        public fun withPublishing(enabled: Boolean): Builder {
            this.publishing = StateBoolean.from(enabled)
            return this
        }

        public fun withSendSettings(
            value: Update<AudioSendSettingsUpdate>,
        ): Builder {
            this.sendSettings = value
            return this
        }

        /**
         * Fields never set stay null; each call creates a new instance from the builder's current
         * values.
         */
        public fun build(): CustomAudioTrackPublishingSettingsUpdate {
            return CustomAudioTrackPublishingSettingsUpdate(
                isPublishing = this.publishing,
                sendSettings = this.sendSettings,
            )
        }
    }
}
