/*
 * Models a serializable camera-input update whose enabled flag and video settings are optional,
 * defaulting to null; the nested Builder gathers values and build() passes them to the
 * constructor.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class CameraInputSettingsUpdate(
    val isEnabled: Update<StateBoolean>? = null,
    val settings: Update<VideoMediaTrackSettingsUpdate>? = null,
): Update<CameraInputSettingsUpdate>, StateBoolean {
    class Builder {
        private var isEnabled: Update<StateBoolean>? = null
        private var settings: Update<VideoMediaTrackSettingsUpdate>? = null

        fun build(): CameraInputSettingsUpdate =
            CameraInputSettingsUpdate(isEnabled, settings)

        @Suppress("UNUSED")
        fun withEnabled(value: Update<StateBoolean>) = apply { this.isEnabled = value }

        @Suppress("UNUSED")
        fun withEnabled(enabled: Boolean) = apply { this.isEnabled = StateBoolean.from(enabled) }

        fun withSettings(value: Update<VideoMediaTrackSettingsUpdate>) = apply { this.settings = value }
    }
}
