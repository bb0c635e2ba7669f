/*
 * A serializable partial update to camera publishing, where a null field means that part is not
 * set. The nested Builder holds both parts and copies them into a new instance in build().
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class CameraPublishingSettingsUpdate(
    val isPublishing: Update<StateBoolean>? = null,
    val sendSettings: Update<VideoSendSettingsUpdate>? = null
) : Update<CameraPublishingSettingsUpdate> {
    class Builder {
        private var publishing: Update<StateBoolean>? = null
        private var sendSettings: Update<VideoSendSettingsUpdate>? = null

        fun withPublishing(value: Update<StateBoolean>): Builder {
            this.publishing = value
            return this
        }

        /**
         * Converts the flag with StateBoolean.from. Both overloads write the same field, so the
         * last call wins.
         */
        fun withPublishing(enabled: Boolean): Builder {
            publishing = StateBoolean.from(enabled)
            return this
        }

        fun withSendSettings(value: Update<VideoSendSettingsUpdate>): Builder {
            this.sendSettings = value
            return this
        }

        /**
         * Fields never set stay null, matching the constructor defaults.
         */
        fun build(): CameraPublishingSettingsUpdate {
            return CameraPublishingSettingsUpdate(
                isPublishing = publishing,
                sendSettings = sendSettings
            )
        }
    }
}
