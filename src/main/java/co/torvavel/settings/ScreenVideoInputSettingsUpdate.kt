/*
 * Carries an optional change to the screen video input flag; the nested Builder stores one value
 * and build passes it in, leaving null when withEnabled was never called.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class ScreenVideoInputSettingsUpdate(
    val isEnabled: Update<StateBoolean>? = null
) : Update<ScreenVideoInputSettingsUpdate>, StateBoolean {

    class Builder {
        private var enabled: Update<StateBoolean>? = null

        fun withEnabled(value: Update<StateBoolean>): Builder {
            this.enabled = value
            return this
        }

        /**
         * Both overloads write the same field, so the last withEnabled call wins, whichever form
         * it used.
         */
        fun withEnabled(enabled: Boolean): Builder {
            this.enabled = StateBoolean.from(enabled)
            return this
        }

        fun build() = ScreenVideoInputSettingsUpdate(
            isEnabled = enabled
        )
    }
}
