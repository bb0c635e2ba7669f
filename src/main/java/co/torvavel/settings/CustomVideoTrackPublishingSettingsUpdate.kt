/*
 * Serializable update for a custom video track that carries two optional parts, the publishing
 * state and the send settings, both null by default. Because the constructor is internal, code
 * outside the module builds instances with the nested Builder, whose chained setters fill private
 * fields that build passes on.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
public data class CustomVideoTrackPublishingSettingsUpdate internal constructor(
    val isPublishing: Update<StateBoolean>? = null,
    val sendSettings: Update<VideoSendSettingsUpdate>? = null
) : Update<CustomVideoTrackPublishingSettingsUpdate> {
    public class Builder {
        private var publishing: Update<StateBoolean>? = null
        private var sendSettings: Update<VideoSendSettingsUpdate>? = null

        public fun withPublishing(value: Update<out StateBoolean>): Builder {
            publishing = value
            return this
        }

        /**
         * Converts the flag with StateBoolean.from; whichever withPublishing overload runs last
         * sets the value.
         */
        public fun withPublishing(enabled: Boolean): Builder {
            publishing = StateBoolean.from(enabled)
            return this
        }

        public fun withSendSettings(value: Update<VideoSendSettingsUpdate>): Builder {
            sendSettings = value
            return this
        }

        /**
         * Any part never set stays null in the result.
         */
        public fun build(): CustomVideoTrackPublishingSettingsUpdate {
            return CustomVideoTrackPublishingSettingsUpdate(publishing, sendSettings)
        }
    }

    public companion object
}
