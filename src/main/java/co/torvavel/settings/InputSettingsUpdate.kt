package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
/**
 * Update object for input settings
 */
data class InputSettingsUpdate(val camera: Update<CameraInputSettingsUpdate>? = null, val microphone: Update<MicrophoneInputSettingsUpdate>? = null, val screenVideo: Update<ScreenVideoInputSettingsUpdate>? = null) :
    Update<InputSettingsUpdate> {

    /**
     * Each with-method overwrites one field, so the last call for a device wins; devices never set
     * stay null.
     */
    class Builder {
        private var camera: Update<CameraInputSettingsUpdate>? = null
        /**
         * The builder has no screenVideo field, so built updates always leave screenVideo null.
         */
        private var microphone: Update<MicrophoneInputSettingsUpdate>? = null

        /**
         * Build a [InputSettingsUpdate] from the builder
         */
        fun build() = InputSettingsUpdate(camera, microphone)

        /**
         * Update the microphone input settings
         *
         * @param microphone the microphone input settings update
         */
        fun withMicrophone(microphone: Update<MicrophoneInputSettingsUpdate>) = apply {
            this.microphone = microphone
        }

        /**
         * Update the microphone input settings
         *
         * @param enabled true if the microphone is enabled
         */
        fun withMicrophone(enabled: Boolean) = apply {
            // The Boolean form wraps the flag in a StateBoolean and replaces any full update set
            // earlier.
            microphone = StateBoolean.from(enabled)
        }

        /**
         * Update the camera input settings
         *
         * @param camera the camera input settings update
         */
        fun withCamera(camera: Update<CameraInputSettingsUpdate>) = apply {
            this.camera = camera
        }

        /**
         * Update the camera input settings
         *
         * @param enabled true if the camera is enabled
         */
        fun withCamera(enabled: Boolean) = apply {
            camera = StateBoolean.from(enabled)
        }
    }
}
