/*
 * Holds a serializable partial update to screen video publishing, with two optional fields that
 * default to null. The Builder stores each field separately, and build() passes both into a new
 * instance.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class ScreenVideoPublishingSettingsUpdate(
    val isPublishing: Update<StateBoolean>? = null,
    val sendSettings: Update<VideoSendSettingsUpdate>? = null,
) : Update<ScreenVideoPublishingSettingsUpdate> {

    class Builder {
        private var publishing: Update<StateBoolean>? = null
        private var sendSettings: Update<VideoSendSettingsUpdate>? = null

        /**
         * Any field that was never set stays null in the result.
         */
        fun build(): ScreenVideoPublishingSettingsUpdate {
            return ScreenVideoPublishingSettingsUpdate(
                publishing,
                sendSettings,
            )
        }

        fun withPublishing(value: Update<StateBoolean>) = apply {
            publishing = value
        }

        /**
         * StateBoolean.from turns the flag into the Enable instance for true and the Disable
         * instance for false.
         */
        fun withPublishing(enabled: Boolean) = apply {
            publishing = StateBoolean.from(enabled)
        }

        fun withSendSettings(value: Update<VideoSendSettingsUpdate>) = apply {
            sendSettings = value
        }
    }
}
