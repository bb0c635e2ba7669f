/*
 * Describes an optional set of microphone input changes: whether the input is enabled, and its
 * audio track settings, both serialized through UpdateSerializer. The nested Builder collects
 * values in mutable fields and copies them into the immutable data class on build.
 */
package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

/**
 * All settings available to be set for the microphone input.
 */
@Serializable
data class MicrophoneInputSettingsUpdate(
        @Serializable(with = UpdateSerializer::class)
        val isEnabled: Update<out StateBoolean>? = null,

        @Serializable(with = UpdateSerializer::class)
        val settings: Update<AudioMediaTrackSettingsUpdate>? = null,
        ) : Update<MicrophoneInputSettingsUpdate>, StateBoolean {

    class Builder {
        @JvmField var enabled: Update<out StateBoolean>? = null
        @JvmField var settings: Update<AudioMediaTrackSettingsUpdate>? = null

        /**
         * Both withEnabled overloads write the same field, so the last call wins.
         */
        fun withEnabled(value: Update<out StateBoolean>): Builder {
            enabled = value
            return this
        }

        /**
         * The plain Boolean is wrapped through StateBoolean.from before it is stored.
         */
        fun withEnabled(enabled: Boolean): Builder {
            this.enabled = StateBoolean.from(enabled)
            return this
        }

        fun withSettings(value: Update<AudioMediaTrackSettingsUpdate>): Builder {
            settings = value
            return this
        }

        /**
         * Fields never set stay null. The builder is not reset, so repeated calls reuse the
         * current values.
         */
        fun build(): MicrophoneInputSettingsUpdate {
            return MicrophoneInputSettingsUpdate(
                isEnabled = enabled,
                settings = settings
            )
        }
    }
}
