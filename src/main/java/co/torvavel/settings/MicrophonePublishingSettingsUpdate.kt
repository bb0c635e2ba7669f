/*
 * Holds a serializable change to microphone publishing settings whose two fields are optional
 * Updates, encoded by UpdateSerializer and null by default. Builder collects values through
 * chainable setters, and build() copies them into a new instance, leaving unset fields null.
 */
package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

@Serializable
data class MicrophonePublishingSettingsUpdate(
    @Serializable(UpdateSerializer::class) val isPublishing: Update<StateBoolean>? = null,
    @Serializable(UpdateSerializer::class) val sendSettings: Update<AudioSendSettingsUpdate>? = null,
): Update<MicrophonePublishingSettingsUpdate> {

    class Builder {
        private var isPublishing: Update<StateBoolean>? = null
        private var sendSettings: Update<AudioSendSettingsUpdate>? = null

        fun build() = MicrophonePublishingSettingsUpdate(
            isPublishing = isPublishing,
            sendSettings = sendSettings,
        )

        fun withPublishing(value: Update<StateBoolean>) = apply { this.isPublishing = value }
        /**
         * This Boolean overload converts the value through StateBoolean.from, and a later
         * withPublishing call overwrites it.
         */
        fun withPublishing(enabled: Boolean) = apply { this.isPublishing = StateBoolean.from(enabled) }
        fun withSendSettings(value: Update<AudioSendSettingsUpdate>) = apply {
            this.sendSettings = value
        }
    }
}
